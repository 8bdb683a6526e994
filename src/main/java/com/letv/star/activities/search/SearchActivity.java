/*
 * Search screen that sends a keyword to the server's user search and lists the matching users.
 * initView inflates the layout, wires the button and list, and calls setViewEvent. initData can
 * prefill the keyword from the "search"/"nick" extras and search at once. searchButtonEvent resets
 * the paging state and calls the inherited asynLoadingData. onComplete stores the parsed "list"
 * and posts a message to the handler, and loadingSucess replaces old rows on a first load.
 * Subclasses change the request and the row handling by overriding getUrl, getDataParams,
 * getListAdapter, onItemClick and setViewEvent.
 */
package com.letv.star.activities.search;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseFootListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.socialcircle.PersonInfoActivity;
import com.letv.star.activities.socialcircle.adapters.UserFriendsAdapter;
import com.letv.star.activities.timeline.CommentUtil;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;
import com.letv.star.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchActivity extends BaseFootListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public EditText searchEditText;

    public RadioGroup radioGroup;

    public Button searchButton;

    /**
     * Sent as the "type" request parameter: 1 (the default) when the star option is checked, 0
     * when the user option is checked. Only the radio listener in setViewEvent changes it.
     */
    public int searchType = 1;


    protected void initView() {
        super.initView();
        setTopTitle(R.string.search);
        hideTopLeft(false);
        hideTopRight(true);
        setBaseContentView(R.layout.search);
        radioGroup = (RadioGroup) findViewById(R.id.main_radio);
        listView.setOnItemClickListener(this);
        searchButton = (Button) findViewById(R.id.btSearch);
        searchEditText = (EditText) findViewById(R.id.search_edittext);
        // Must come after radioGroup and searchEditText are looked up, because setViewEvent
        // attaches listeners to both; subclass overrides of setViewEvent rely on this order too.
        setViewEvent();
        searchButton.setOnClickListener(this);
        searchEditText.requestFocus();
        // The 60 x 25 values are density-independent units, which setSearchButtonLength scales to
        // pixels.
        setSearchButtonLength(60, 25);
    }

    @Override
    protected void initValueNameArray() {

    }

    @Override
    public void initData() {
        super.initData();
        String searchType = getIntent().getStringExtra("search");
        String searchContent = getIntent().getStringExtra("nick");
        // Both extras must be present for the immediate search; otherwise the screen waits for the
        // search button.
        if (searchType == null || searchContent == null) {
            return;
        }
        // Integer.valueOf throws NumberFormatException if the extra is not numeric. Only 0 checks
        // the user option; any other number leaves the default selection.
        int type = Integer.valueOf(searchType);
        if (type == 0) {
            radioGroup.check(R.id.rbSearchUser);
        }

        radioGroup.setVisibility(View.GONE);
        searchEditText.setText(searchContent);
        CommentUtil.hideSoftInput(this);
        // The keyboard is hidden first, then the prefilled keyword is searched at once, without a
        // button press.
        asynLoadingData();
        setTopLeftDrawable(R.drawable.icon_back_bg);


    }

    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        return new AnalyzeJson4NewImple();
    }

    @Override
    public ArrayList<NameValuePair> getDataParams() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", CurrentUser.uid));
        params.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
        // lockId is the inherited paging cursor; searchButtonEvent resets it to "0" for each new
        // search.
        params.add(new BasicNameValuePair("lockid", lockId));
        params.add(new BasicNameValuePair("key", searchEditText.getText().toString()));
        params.add(new BasicNameValuePair("type", "" + searchType));
        return params;
    }

    public String getUrl() {
        return Url.getUrl("http://mobile.example/index.php?r=", "search/user");
    }


    @Override
    public BaseListAdapter getListAdapter() {
        UserFriendsAdapter userFriendsAdapter = new UserFriendsAdapter(this);
        userFriendsAdapter.setFriendType("3");
        return userFriendsAdapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSearch:
                searchButtonEvent();
                break;
        }
        // super.onClick runs for every click, including the search button, so the base class still
        // handles its own view ids.
        super.onClick(v);
    }

    @Override
    public void loadingSucess() {
        // On a first load, rows left from the previous search are cleared before the base adds the
        // new ones, so a new keyword does not append to the old results.
        if (isFirstLoadingData && baseListAdapter.getCount() > 0) {
            baseListAdapter.clear();
        }
        super.loadingSucess();
        // A toast appears only for an empty list; a null datas, meaning the response had no
        // "list", shows nothing.
        if (datas != null && datas.size() == 0 && baseListAdapter != null) {
            Toast.makeText(this, "搜索内容为空", Toast.LENGTH_SHORT).show();
        }
        radioGroup.setVisibility(View.GONE);
        // After each load the field stops taking touch focus and hides its cursor. The click
        // listener from setViewEvent only re-shows the cursor.
        searchEditText.setFocusableInTouchMode(false);
        searchEditText.setCursorVisible(false);
    }

    public void setViewEvent() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbSearchStar:
                        searchType = 1;
                        break;
                    case R.id.rbSearchUser:
                        searchType = 0;

                    default:
                        break;
                }
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditText.setCursorVisible(true);
            }
        });

    }


    private void searchButtonEvent() {
        // The empty-keyword dialog is created only while the activity is not finishing.
        if (searchEditText.getText().toString().length() <= 0 && !this.isFinishing()) {
            DialogUtil.getSingleInstance().createDialog(this, R.string.dialog_search_content_empty).show();
        } else {
            // These resets make the next request start a fresh result set: isFirstLoadingData
            // makes loadingSucess clear the old rows, and lockId "0" with curPage 1 are sent as
            // the first-page parameters.
            isFirstLoadingData = true;
            if (datas != null) {
                datas.clear();
            }
            lockId = "0";
            curPage = 1;
            oldPosition = 0;
            CommentUtil.hideSoftInput(this);
            asynLoadingData();
            loadbt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is cast to a string map; a null item is ignored, otherwise its "ouid" opens the
        // person's profile.
        HashMap<String, String> iteMap = (HashMap<String, String>) baseListAdapter.getItem(position);
        if (iteMap != null) {
            String friendId = iteMap.get("ouid");
            Intent intent = new Intent(this, PersonInfoActivity.class);
            intent.putExtra("ouid", friendId);
            startActivity(intent);
        }
    }

    @Override
    public void onComplete(Object response) {
        // The response must be a map; datas is replaced by its "list" entry before
        // loadingDataSucess runs. A message with what set to 801 is then posted to the inherited
        // handler.
        HashMap<String, Object> result = (HashMap<String, Object>) response;
        datas = (ArrayList<HashMap<String, Object>>) result.get("list");
        loadingDataSucess(result);
        int resultCode = 801;
        Message message = new Message();
        message.what = resultCode;
        handler.sendMessage(message);
    }

    protected void setSearchButtonLength(int width, int height) {
        // Replaces the button's layout with fixed pixel sizes, computed as the unit value times
        // density; for example, width 60 at density 1.5 gives 90 px. The button is anchored to the
        // parent's right edge and centered vertically.
        RelativeLayout.LayoutParams relp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relp.height = (int) (height * density);
        relp.width = (int) (width * density);
        relp.addRule(RelativeLayout.CENTER_VERTICAL);
        relp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        searchButton.setLayoutParams(relp);
    }
}
