/*
 * Callback for a network step, a sent value, and all values as a list of maps.
 */
package com.letv.star.util;

import java.util.ArrayList;
import java.util.HashMap;

public interface CallbackPhoneNumber<T, E> {
	public  void callNet();
	public  void callSend(E send);
	public  void callAllValue(ArrayList<HashMap<T,E>> value);
}
