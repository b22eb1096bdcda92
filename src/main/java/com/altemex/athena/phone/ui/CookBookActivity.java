/*
 * Loads one recipe page into a WebView. The address comes from EXTRA_URL unless EXTRA_COOK_BOOK
 * holds a non-empty recipe list. In that case the first recipe's image address replaces the URL
 * and its dish name sets the title. With neither extra, the WebView stays blank. The back arrow
 * closes the screen.
 */
package com.altemex.athena.phone.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.altemex.athena.phone.push.bean.CookBook;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Shows a recipe pushed by the robot: from the notification it gets the recipe list as JSON
 * (EXTRA_COOK_BOOK), from the message centre only the recipe's address (EXTRA_URL).
 */
public class CookBookActivity extends BaseActivity {
    public static final String EXTRA_COOK_BOOK = "com.altemex.athena.EXTRA_COOK_BOOK";
    public static final String EXTRA_URL = "extra_url";

    private ImageView mIvBack;
    private TextView mTvTitle;
    private WebView mWvCookBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cook_book);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mWvCookBook = (WebView) findViewById(R.id.wv_cook_book);
        mIvBack.setOnClickListener(this);

        String url = getIntent().getStringExtra(EXTRA_URL);
        String json = getIntent().getStringExtra(EXTRA_COOK_BOOK);
        // When both extras are present, the JSON takes priority over EXTRA_URL.
        if (!TextUtils.isEmpty(json)) {
            List<CookBook> cookBooks = new Gson().fromJson(json, new TypeToken<List<CookBook>>() {
            }.getType());
            // A null or empty list keeps the URL from EXTRA_URL and leaves the title unchanged.
            if (cookBooks != null && !cookBooks.isEmpty()) {
                CookBook book = cookBooks.get(0);
                mTvTitle.setText(book.getDishName() + "的做法");
                // This address is loaded as the page itself.
                url = book.getImgAddress();
            }
        }
        // With no address at all, nothing is loaded.
        if (!TextUtils.isEmpty(url)) {
            mWvCookBook.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
