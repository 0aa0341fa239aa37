// Stand-in for the ElasticListView library (not served by any reachable registry).
package com.eschao.android.widget.elasticlistview;

public interface OnLoadListener {

    void onLoad();
}
