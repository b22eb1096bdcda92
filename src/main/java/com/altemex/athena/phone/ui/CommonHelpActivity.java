/*
 * Runs a help page with four collapsible sections, each made of a header row with a title and an
 * arrow above an explanation block. onClick maps each header to a section number from 1 to 4 and
 * passes it to chooseView. chooseView compares that number with expandViewId. A different section
 * goes to expandView, which collapses every section and then opens the chosen one. The section
 * already recorded goes to clickSelf, which toggles only that section. expandViewId is the only
 * state these calls share.
 */
package com.altemex.athena.phone.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.athena.phone.R;

public class CommonHelpActivity extends BaseActivity {
    /**
     * Header rows for sections one to four; a click on one opens or toggles the matching section.
     */
    private RelativeLayout mRlLayoutOne, mRlLayoutTwo, mRlLayoutThree, mRlLayoutFour;
    /**
     * Explanation blocks that are shown or hidden for each section.
     */
    private LinearLayout mLlExplainOne, mLlExplainTwo, mLlExplainThree, mLlExplainFour;
    private TextView mTvTitleOne, mTvTitleTwo, mTvTitleThree, mTvTitleFour;
    private ImageView mIvArrowOne, mIvArrowTwo, mIvArrowThree, mIvArrowFour;
    private ImageView mIvBack;

    /**
     * Number (1–4) of the section last opened through expandView. It starts at 0, which matches no
     * section, so the first click on any header always goes to expandView.
     */
    private int expandViewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_help);
        initViews();
        initEvents();
    }

    private void initViews() {
        mRlLayoutOne = (RelativeLayout) findViewById(R.id.rl_layout_one);
        mRlLayoutTwo = (RelativeLayout) findViewById(R.id.rl_layout_two);
        mRlLayoutThree = (RelativeLayout) findViewById(R.id.rl_layout_three);
        mRlLayoutFour = (RelativeLayout) findViewById(R.id.rl_layout_four);
        mLlExplainOne = (LinearLayout) findViewById(R.id.ll_explain_one);
        mLlExplainTwo = (LinearLayout) findViewById(R.id.ll_explain_two);
        mLlExplainThree = (LinearLayout) findViewById(R.id.ll_explain_three);
        mLlExplainFour = (LinearLayout) findViewById(R.id.ll_explain_four);
        mTvTitleOne = (TextView) findViewById(R.id.tv_title_one);
        mTvTitleTwo = (TextView) findViewById(R.id.tv_title_two);
        mTvTitleThree = (TextView) findViewById(R.id.tv_title_three);
        mTvTitleFour = (TextView) findViewById(R.id.tv_title_four);
        mIvArrowOne = (ImageView) findViewById(R.id.iv_arrow_one);
        mIvArrowTwo = (ImageView) findViewById(R.id.iv_arrow_two);
        mIvArrowThree = (ImageView) findViewById(R.id.iv_arrow_three);
        mIvArrowFour = (ImageView) findViewById(R.id.iv_arrow_four);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
    }

    private void initEvents() {
        // Only the headers and the back button get the listener; titles, arrows and explanation
        // blocks are restyled but never clicked.
        mRlLayoutOne.setOnClickListener(this);
        mRlLayoutTwo.setOnClickListener(this);
        mRlLayoutThree.setOnClickListener(this);
        mRlLayoutFour.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each header id maps to a fixed section number, which expandView and clickSelf both
        // branch on, so a new section needs a case here and a branch in both methods.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.rl_layout_one:
                chooseView(1);
                break;

            case R.id.rl_layout_two:
                chooseView(2);
                break;

            case R.id.rl_layout_three:
                chooseView(3);
                break;

            case R.id.rl_layout_four:
                chooseView(4);
                break;
        }
    }

    /**
     * Example: with section 1 recorded, clicking header 2 opens section 2 and closes section 1.
     * Clicking header 2 again calls clickSelf(2), which closes it, and a third click reopens it,
     * because clickSelf leaves expandViewId at 2.
     */
    private void chooseView(int viewId) {
        if (expandViewId != viewId) {
            expandView(viewId);
        } else {
            clickSelf(viewId);
        }
    }

    private void expandView(int expandId) {
        // Resetting first leaves at most one section open once this call returns.
        resetExpandView();
        if (expandId == 1) {
            mLlExplainOne.setVisibility(View.VISIBLE);
            mTvTitleOne.setTextColor(getResources().getColor(R.color.text_blue));
            mIvArrowOne.setImageResource(R.drawable.icon_arrow_up);
        } else if (expandId == 2) {
            mLlExplainTwo.setVisibility(View.VISIBLE);
            mTvTitleTwo.setTextColor(getResources().getColor(R.color.text_blue));
            mIvArrowTwo.setImageResource(R.drawable.icon_arrow_up);
        } else if (expandId == 3) {
            mTvTitleThree.setTextColor(getResources().getColor(R.color.text_blue));
            mIvArrowThree.setImageResource(R.drawable.icon_arrow_up);
            mLlExplainThree.setVisibility(View.VISIBLE);
        } else if (expandId == 4) {
            mLlExplainFour.setVisibility(View.VISIBLE);
            mTvTitleFour.setTextColor(getResources().getColor(R.color.text_blue));
            mIvArrowFour.setImageResource(R.drawable.icon_arrow_up);
        }
        // Recorded after the branches, so the next click on the same header toggles the section
        // through clickSelf instead of reopening it.
        expandViewId = expandId;
    }

    private void resetExpandView() {
        // Applied to all four sections, including the one about to open, which expandView then
        // restyles as open.
        mTvTitleOne.setTextColor(getResources().getColor(R.color.text_white));
        mTvTitleTwo.setTextColor(getResources().getColor(R.color.text_white));
        mTvTitleThree.setTextColor(getResources().getColor(R.color.text_white));
        mTvTitleFour.setTextColor(getResources().getColor(R.color.text_white));

        mIvArrowOne.setImageResource(R.drawable.icon_arrow_down);
        mIvArrowTwo.setImageResource(R.drawable.icon_arrow_down);
        mIvArrowThree.setImageResource(R.drawable.icon_arrow_down);
        mIvArrowFour.setImageResource(R.drawable.icon_arrow_down);

        // GONE rather than INVISIBLE, so closed sections take no layout space.
        mLlExplainOne.setVisibility(View.GONE);
        mLlExplainTwo.setVisibility(View.GONE);
        mLlExplainThree.setVisibility(View.GONE);
        mLlExplainFour.setVisibility(View.GONE);
    }

    /**
     * Toggles the chosen section from its current visibility and leaves the other sections and
     * expandViewId unchanged. Any visibility other than VISIBLE, such as GONE, counts as closed,
     * so it opens.
     */
    private void clickSelf(int expandId) {
        if (expandId == 1) {
            int visible = mLlExplainOne.getVisibility();
            // Open means blue title and up arrow; closing switches back to white title and down
            // arrow, matching resetExpandView.
            if (visible == View.VISIBLE) {
                mLlExplainOne.setVisibility(View.GONE);
                mTvTitleOne.setTextColor(getResources().getColor(R.color.text_white));
                mIvArrowOne.setImageResource(R.drawable.icon_arrow_down);
            } else {
                mLlExplainOne.setVisibility(View.VISIBLE);
                mTvTitleOne.setTextColor(getResources().getColor(R.color.text_blue));
                mIvArrowOne.setImageResource(R.drawable.icon_arrow_up);
            }
        } else if (expandId == 2) {
            int visible = mLlExplainTwo.getVisibility();
            if (visible == View.VISIBLE) {
                mLlExplainTwo.setVisibility(View.GONE);
                mTvTitleTwo.setTextColor(getResources().getColor(R.color.text_white));
                mIvArrowTwo.setImageResource(R.drawable.icon_arrow_down);
            } else {
                mLlExplainTwo.setVisibility(View.VISIBLE);
                mTvTitleTwo.setTextColor(getResources().getColor(R.color.text_blue));
                mIvArrowTwo.setImageResource(R.drawable.icon_arrow_up);
            }
        } else if (expandId == 3) {
            int visible = mLlExplainThree.getVisibility();
            if (visible == View.VISIBLE) {
                mLlExplainThree.setVisibility(View.GONE);
                mTvTitleThree.setTextColor(getResources().getColor(R.color.text_white));
                mIvArrowThree.setImageResource(R.drawable.icon_arrow_down);
            } else {
                mLlExplainThree.setVisibility(View.VISIBLE);
                mTvTitleThree.setTextColor(getResources().getColor(R.color.text_blue));
                mIvArrowThree.setImageResource(R.drawable.icon_arrow_up);
            }
        } else if (expandId == 4) {
            // Section four uses the same toggle as the first three, applied to its own views.
            int visible = mLlExplainFour.getVisibility();
            if (visible == View.VISIBLE) {
                mLlExplainFour.setVisibility(View.GONE);
                mTvTitleFour.setTextColor(getResources().getColor(R.color.text_white));
                mIvArrowFour.setImageResource(R.drawable.icon_arrow_down);
            } else {
                mLlExplainFour.setVisibility(View.VISIBLE);
                mTvTitleFour.setTextColor(getResources().getColor(R.color.text_blue));
                mIvArrowFour.setImageResource(R.drawable.icon_arrow_up);
            }
        }
    }
}
