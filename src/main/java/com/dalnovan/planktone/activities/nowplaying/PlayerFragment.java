/*
 * Hosts the now-playing screen: it inflates the player layout, builds a MainPlayerPresenter over
 * it once the activity exists, and connects that presenter to PlankTonePlayerService. The first
 * bindPlayerService call binds and starts the service and hands it to the presenter when the
 * connection arrives; later calls reuse the held service. The dialog and cover methods, onResume
 * and bindPlayerService all go through the presenter, so they need onActivityCreated to have run
 * first. onDestroy unbinds and unregisters the presenter's listeners.
 */
package com.dalnovan.planktone.activities.nowplaying;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnovan.common.utils.Logger;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.PTMainAppActivity;
import com.dalnovan.planktone.activities.common.PTBaseFragment;
import com.dalnovan.planktone.activities.eqdialog.MainPlayerPresenter;
import com.dalnovan.planktone.services.PlankTonePlayerService;

/**
 * @see MainPlayerPresenter
 *
 */
public class PlayerFragment extends PTBaseFragment {

	/**
	 * Null until the first bindPlayerService call; once set, it marks that the bind has already
	 * been requested.
	 */
	private Intent playerIntent;

	// Service
	private boolean bound = false;
	private PlankTonePlayerService playerService;
	private ServiceConnection serviceConnection;

	private MainPlayerPresenter controller;

	public static PlayerFragment newInstance() {
		return new PlayerFragment();
	}

	private void initController() {
		controller = MainPlayerPresenter.create((PTMainAppActivity) getActivity(), this, rootView);
	}

	/////////////////////////////////////////////////////////////////
	// Bind and set to PlayerService                               //
	/////////////////////////////////////////////////////////////////
	public void bindPlayerService() {
        if (playerIntent == null) {
        	Logger.logDebug("mPlayerIntent == null");
            playerIntent = new Intent(getActivity().getApplicationContext(), PlankTonePlayerService.class);
            serviceConnection = new ServiceConnection() {   
	            @Override
	            public void onServiceConnected(ComponentName className, IBinder service) {
	            	PlankTonePlayerService.LocalBinder binder = (PlankTonePlayerService.LocalBinder)service;
	            	playerService = binder.getService();
	            	controller.setService(playerService);
	            	controller.registerListeners();
	        		
	    			bound = true;
	            }
	 
	            @Override
	            public void onServiceDisconnected(ComponentName arg0) {
	            	bound = false;
	            }
	        };
	        // Starting the service as well as binding keeps it running as a started service after
	        // this fragment unbinds; BIND_AUTO_CREATE creates it if it is not running yet.
	        getActivity().bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			getActivity().startService(playerIntent);
        } else {
        	Logger.logDebug("mPlayerIntent != null and service : " + playerService);
    		// Relies on onServiceConnected having already stored the service; before that,
    		// playerService is still null.
    		controller.setService(playerService);
        	controller.registerListeners();
        }
    }
	
	public boolean isRepeatDialogShown() {
		return controller.isRepeatDialogShown();
	}
	
	public void closeRepeatDialog() {
		controller.closeRepeatDialog();
	}
	
	public void coverPlayer() {
		controller.coverPlayer();
	}

	public void uncoverPlayer() {
		controller.uncoverPlayer();
	}


	////////////////////////////////////////////////////////////////
	// Lifecycles                                                 //
	////////////////////////////////////////////////////////////////
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initController();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
    		final ViewGroup container, final Bundle savedInstanceState) {
    	// Inflated with no parent into the base class's rootView, which the presenter is later
    	// built over.
    	this.rootView = inflater.inflate(R.layout.pt_player_main, null, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Unbind from the service
    	if (serviceConnection != null) {
    		// Unbinds only when a connection was created here, then clears it; playerIntent is
    		// left set.
    		getActivity().unbindService(serviceConnection);
    		serviceConnection = null;
    	}
    	//service is active
    	if(bound){
    		bound = false;
    	}
    	
    	if (controller != null) {
    		controller.unregisterListeners();
    	}
    }

	@Override
	public void onResume() {
		super.onResume();
		controller.sendScreenView();
	}
	////////////////////////////////////////////////////////////////
}
