package com.altemex.athena.phone.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.altemex.athena.phone.R;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

/**
 * The full content of one device log row: the robot's recognition and answer JSON under the
 * extra "logContent", shown indented; text that is not JSON is shown as it is. It also answers the
 * push library's notice action (ACTION_EXTRA_NOTICE) and shows that notice's text as it came.
 */
public class LogDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_detail);
        findViewById(R.id.iv_back).setOnClickListener(this);
        String content = getIntent().getStringExtra("logContent");
        try {
            content = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                    .toJson(JsonParser.parseString(content));
        } catch (RuntimeException e) {
            // not JSON: shown as it came
        }
        // When the notice extra is present it is shown instead of the log content.
        String notice = getIntent().getStringExtra("com.altemex.athena.EXTRA_CONTENT");
        ((TextView) findViewById(R.id.tv_log_content)).setText(notice != null ? notice : content);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
