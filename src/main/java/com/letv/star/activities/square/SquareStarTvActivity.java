/*
 * Shows a list of titles for one star, whose name comes in the intent extra "name" and is sent as
 * the "kwd" search word with "type" 2 and a category "cid". Tapping the title bar opens a dialog
 * of category buttons. Choosing one stores its cid in currCid, closes the dialog and reloads the
 * list. Each successful load clears the adapter's rows first, so a reload replaces the list
 * instead of adding to it. Tapping a row opens SquareDetailActivity with that row's id, cid and
 * isalbum values.
 */
package com.letv.star.activities.square;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.letv.star.R;
import com.letv.star.activities.base.activities.BaseListActivity;
import com.letv.star.activities.base.activities.BaseListAdapter;
import com.letv.star.activities.square.adapter.SquareContentAdapter;
import com.letv.star.network.Url;
import com.letv.star.network.analyzejson.implement.AnalyzeJson4NewImple;
import com.letv.star.network.analyzejson.interfaces.AnalyzeJsonInterface;
import com.letv.star.session.CurrentUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SquareStarTvActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

    private static final String CID_ALL = "";
    private static final String CID_FILM = "1";
    private static final String CID_DSJ = "2";
    private SquareContentAdapter scAdapter = null;
    private RelativeLayout relativeLayout;
    private ImageView titleImageView;
    private Dialog dialog = null;
    /**
     * Holds one of the three CID constants; the dialog sets it and getDataParams sends it as
     * "cid".
     */
    private String currCid = CID_ALL;
    private String starName = null;
    /**
     * The button that last got the highlight background, kept so setDialogBg can clear it when
     * another button is chosen.
     */
    private Button btnOld = null;

    @Override
    protected void setBaseContentView() {
        setContentView(R.layout.square_content_layout);
    }

    @Override
    protected void initView() {
        super.initView();
        listView.setOnItemClickListener(this);
        // Needs extras holding "name", or getExtras() returns null here; starName serves as both
        // the screen title and the search word.
        starName = getIntent().getExtras().getString("name");
        setTopSTitle(starName);
        hideTopRight(true);
        relativeLayout = (RelativeLayout) findViewById(R.id.title_layout);
        // Tapping anywhere in the title area opens the category dialog through onclickTopCenter.
        relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onclickTopCenter();
            }
        });
        titleImageView = ((ImageView) findViewById(R.id.title_imageview));
        // The first load runs here with currCid still at its initial all-categories value.
        asynLoadingData();
    }

    @Override
    protected void onclickTopLeft() {
        super.onclickTopLeft();
    }

    @Override
    protected void onclickTopCenter() {
        super.onclickTopCenter();
        titleDialog();
    }

    /**
     * Inflates a new dialog view on each call and gives all four buttons the one shared listener.
     * It shows the title arrow as arrow_a while the dialog is open; dismissDialog turns it back to
     * arrow_b.
     */
    protected void titleDialog() {
        View view = (LinearLayout) getLayoutInflater().inflate(R.layout.square_dialog, null);
        Button btnAll = (Button) view.findViewById(R.id.btnAll);
        Button btnFilm = (Button) view.findViewById(R.id.btnFilm);
        Button btnDsj = (Button) view.findViewById(R.id.btnDsj);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnAll.setOnClickListener(ButtonDialogListener);
        btnFilm.setOnClickListener(ButtonDialogListener);
        btnDsj.setOnClickListener(ButtonDialogListener);
        btnCancel.setOnClickListener(ButtonDialogListener);
        // Marks the button for the category now in use, so reopening the dialog shows the current
        // choice.
        if (currCid.equals(CID_ALL)) {
            setDialogBg(btnAll);
        } else if (currCid.equals(CID_FILM)) {
            setDialogBg(btnFilm);
        } else if (currCid.equals(CID_DSJ)) {
            setDialogBg(btnDsj);
        }
        dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
        titleImageView.setImageResource(R.drawable.arrow_a);
    }

    protected void setDialogBg(Button currView) {
        currView.setBackgroundResource(R.drawable.an_bg);
        // The identity check stops a second tap on the same button from clearing the background
        // that was just set.
        if (btnOld != null && btnOld != currView) {
            btnOld.setBackgroundDrawable(null);
        }
        btnOld = currView;
    }

    /**
     * The three category buttons reload through setNet, while cancel only closes the dialog and
     * leaves currCid and the list unchanged.
     */
    protected View.OnClickListener ButtonDialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Button currButton = (Button) v;
            switch (v.getId()) {
            case R.id.btnAll:
                setDialogBg(currButton);
                setNet(CID_ALL);
                break;
            case R.id.btnFilm:
                setDialogBg(currButton);
                setNet(CID_FILM);
                break;
            case R.id.btnDsj:
                setDialogBg(currButton);
                setNet(CID_DSJ);
                break;
            case R.id.btnCancel:
                setDialogBg(currButton);
                dismissDialog();
                break;
            }
        }
    };

    protected void setNet(String type) {
        // currCid must be set before asynLoadingData, because getDataParams reads it when the
        // request is built.
        currCid = type;
        dismissDialog();
        asynLoadingData();
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        titleImageView.setImageResource(R.drawable.arrow_b);
    }

    @Override
    public BaseListAdapter getListAdapter() {
        // Keeps the new adapter in scAdapter so loadingSucess and startNextPages can reach its
        // rows.
        scAdapter = new SquareContentAdapter(this);
        return scAdapter;
    }

    @Override
    public ArrayList<NameValuePair> getDataParams() {
        // For example, with the film category chosen the request carries type=2, cid=1, kwd=the
        // star's name and the user's token.
        ArrayList<NameValuePair> checkInfo = new ArrayList<NameValuePair>();
        checkInfo.add(new BasicNameValuePair("type", "2"));
        checkInfo.add(new BasicNameValuePair("cid", currCid));
        checkInfo.add(new BasicNameValuePair("kwd", starName));
        checkInfo.add(new BasicNameValuePair("oauth_token", CurrentUser.token));
        return checkInfo;
    }

    @Override
    public void loadingSucess() {
        // 清除原有数据,否则数据会叠加
        scAdapter.getDatas().clear();
        // Both flags are set before the base class handles the response, so it sees them on this
        // pass.
        isFirstLoadingData = true;
        isFirstInit = true;
        super.loadingSucess();
    }

    /**
     * The position indexes the adapter's rows, which hold string-to-string maps. If getDatas() is
     * null the detail screen still opens, with all three extras null.
     */
    protected void startNextPages(int position) {
        String starId = null;
        String starCid = null;
        String isalbum = null;
        if (null != scAdapter.getDatas()) {
            HashMap<String, String> item = (HashMap<String, String>) scAdapter.getDatas().get(position);
            starId = item.get("id");
            starCid = item.get("cid");
            isalbum = item.get("isalbum");
        }

        Intent intent = new Intent(this, SquareDetailActivity.class);
        intent.putExtra("id", starId);
        intent.putExtra("cid", starCid);
        intent.putExtra("isalbum", isalbum);
        this.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startNextPages(position);
    }

    @Override
    public AnalyzeJsonInterface getAnalyzeJsonImpl() {
        return new AnalyzeJson4NewImple();
    }

    @Override
    public String getUrl() {
        return Url.getUrl("http://mobile.app.example/index.php?r=", "library/list");
    }
}
