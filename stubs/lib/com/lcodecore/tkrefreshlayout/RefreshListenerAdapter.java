package com.lcodecore.tkrefreshlayout;

/**
 * Stand-in, written for this app, for the pull-to-refresh library that no registry serves: the
 * listener a TwinklingRefreshLayout calls when a refresh starts.
 */
public class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }
}
