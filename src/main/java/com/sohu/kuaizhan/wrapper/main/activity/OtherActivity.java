/*
 * A PageActivity whose page client is an OtherPageClient, built with this activity and the shared
 * placeholder image.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import com.sohu.kuaizhan.web_core.view.IPageClient;
import com.sohu.kuaizhan.wrapper.main.pageclient.OtherPageClient;

/**
 * 站外及其他页面
 */
public class OtherActivity extends PageActivity {

    @Override
    protected IPageClient createPageClient() {
        return new OtherPageClient(this, mPlaceHolder);
    }
}
