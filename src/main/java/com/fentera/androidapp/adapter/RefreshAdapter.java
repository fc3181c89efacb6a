/*
 * Base for adapters bound to a pull-to-refresh list: subclasses load data through onRefresh and
 * onInit, then call onRefreshComplete, which resets the list's refresh state and sends a
 * notification-clear request for the signed-in user on a new thread.
 */
package com.fentera.androidapp.adapter;

import com.fentera.androidapp.R;
import com.fentera.androidapp.widget.RefreshListView;
import com.fentera.api.request.NotificationRequest;
import com.fentera.po.UserAuth;
import com.fentera.service.AuthorizeServiceImpl;

public abstract class RefreshAdapter<T> extends BaseDataAdapter<T> {

    protected RefreshListView refreshListView;
    
    public abstract void onRefresh(Boolean firstLoad);
    public abstract void onInit(int index);
    
    public void setRefreshListView(RefreshListView moduleListView) {
        this.refreshListView = moduleListView;
    }
    
    /**
     * Requires setRefreshListView to have been called first; the transparent background is applied
     * only once the adapter holds at least one row.
     */
    public void onRefreshComplete() {
    	refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("");
    	refreshListView.onRefreshComplete();
    	if(getCount() > 0){
    		int transBlack = refreshListView.getResources().getColor(R.color.transparant);
    		refreshListView.getRefreshableView().setBackgroundColor(transBlack);
    	}
    	clearNotification();
    }
    
    private void clearNotification(){
        new Thread(){                   
            @Override
            public void run() {
                UserAuth authService=AuthorizeServiceImpl.getInstance(refreshListView.getContext()).getUserAuth();
                NotificationRequest request = new NotificationRequest(refreshListView.getContext());
                // The user id goes out as the second argument in string form, e.g. id 42 becomes
                // "42".
                String dateTime=""+authService.getUserId();
                request.clear(authService.getUserToken(),dateTime);
            
            }
        }.start();                     
    }
}
