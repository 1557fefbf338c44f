/*
 * A PageActivity whose page client is a ClubPageClient, built with this activity and the shared
 * placeholder image.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import com.sohu.kuaizhan.web_core.view.IPageClient;
import com.sohu.kuaizhan.wrapper.main.pageclient.ClubPageClient;

/**
 * 微社区页面
 */
public class ClubActivity extends PageActivity {

    @Override
    protected IPageClient createPageClient() {
        return new ClubPageClient(this, mPlaceHolder);
    }
}
