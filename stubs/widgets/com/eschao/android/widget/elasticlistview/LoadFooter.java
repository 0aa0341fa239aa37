// Stand-in for the ElasticListView library (not served by any reachable registry): the load
// footer's settings.
package com.eschao.android.widget.elasticlistview;

public class LoadFooter {

    public enum LoadAction {
        RELEASE_TO_LOAD
    }

    private LoadAction loadAction = LoadAction.RELEASE_TO_LOAD;

    /**
     * The action is only stored here and never read.
     */
    public LoadFooter setLoadAction(LoadAction loadAction) {
        this.loadAction = loadAction;
        return this;
    }
}
