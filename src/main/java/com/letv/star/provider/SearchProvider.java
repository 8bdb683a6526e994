/*
 * Recent-search suggestions provider that records past queries under a fixed authority;
 * setupSuggestions runs in the constructor, so every instance is configured before use.
 */
package com.letv.star.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchProvider extends SearchRecentSuggestionsProvider {     
	static final String AUTHORITY = "com.letv.attention.SuggestionProvider";
	static final int MODE = DATABASE_MODE_QUERIES; 
	 
	public SearchProvider() {          
		setupSuggestions(AUTHORITY, MODE); 
		
	} 
}
