/*
 * Base fragment that finds the toolbar inside its own view once that view is created, and exposes
 * helpers for its title, right-hand button, images and logo. These helpers do nothing, or return a
 * default, when there is no toolbar. Page timing is reported to the analytics agent on resume and
 * pause only when TagName is set; no session calls are made here. refresh and refreshData are
 * empty hooks for subclasses.
 */
package com.obvara.kechengbiao.yimilan.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.widgets.YMLToolbar;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment
{
    public YMLToolbar toolbar;
    protected String TagName = null;
    /**
     * Simple name of the runtime subclass; the analytics calls below use TagName, not this field.
     */
    public String tagName = getClass().getSimpleName();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // Searches only this fragment's view, so a toolbar that belongs to the hosting activity is
        // not found.
        toolbar = (YMLToolbar) view.findViewById(R.id.toolbar);
    }

    public void setTitle(String title)
    {
        if (toolbar != null)
            toolbar.setTitle(title);
    }

    public void refresh()
    {

    }

    public void refreshData(Object object)
    {

    }

    public void showPreImage()
    {
        if (toolbar != null)
            toolbar.getLeftImage().setVisibility(View.VISIBLE);
    }

    public void setNextButtonText(String text)
    {
        if (toolbar != null)
        {
            toolbar.setRightText(text);

            if(StringUtils.isNotBlank(text))
            {
                toolbar.getRightButton().setVisibility(View.VISIBLE);
            }
            else
            {
                toolbar.getRightButton().setVisibility(View.GONE);
            }
        }
    }

    public String getNextButtonText()
    {
        // Returns empty text when there is no toolbar or when the button's text is null.
        if (toolbar != null && toolbar.getRightButton().getText() != null)
        {
            return toolbar.getRightButton().getText().toString();
        }
        else
        {
            return "";
        }
    }

    public void setPreImageClick(View.OnClickListener click)
    {
        if (toolbar != null)
            toolbar.getLeftImage().setOnClickListener(click);
    }

    public void showNextImage()
    {
        if (toolbar != null)
            toolbar.getRightImage().setVisibility(View.VISIBLE);
    }

    public void setNextButtonClick(View.OnClickListener click)
    {
        if (toolbar != null)
            toolbar.getRightButton().setOnClickListener(click);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Must pair with the onPageEnd in onPause, so TagName should not change between resume and
        // pause.
        if(TagName != null)
            MobclickAgent.onPageStart(TagName);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if(TagName != null)
            MobclickAgent.onPageEnd(TagName);
    }

    protected void showLogo(String logoPath)
    {
        if(toolbar != null)
        {
            toolbar.showLogo(logoPath);
        }
    }

    /**
     * Defers to the toolbar's own check and returns false when there is no toolbar.
     */
    protected boolean logoIsNeedChange(String logoPath)
    {
        if(toolbar != null)
        {
            return toolbar.logoIsNeedChange(logoPath);
        }
        else
        {
            return false;
        }
    }
}
