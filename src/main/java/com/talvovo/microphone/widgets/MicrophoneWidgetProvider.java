package com.talvovo.microphone.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talvovo.microphone.My;
import com.talvovo.microphone.MySkins;
import com.talvovo.microphone.services.MicrophoneService;

import brarinex.livemicrophone.R;

/**
 * Home-screen widget: its skin as background, and a tap that toggles the microphone through
 * MicrophoneService. Like MicActivity's mic button, it shows mic_off while on air and mic_on off air.
 */
public class MicrophoneWidgetProvider extends AppWidgetProvider {

	@Override
	public void onReceive( Context context, Intent intent ) {
		super.onReceive( context, intent );

		// Sent by the service on every start and stop, and by SkinActivity without a status. It
		// names no widget, so every widget is redrawn.
		if ( My.KEYS.ACTION_MICROPHONE_UPDATE.equals( intent.getAction() ) ) {
			AppWidgetManager manager = AppWidgetManager.getInstance( context );
			int[] ids = manager.getAppWidgetIds( new ComponentName( context, MicrophoneWidgetProvider.class ) );
			update( context, manager, ids, intent.getBooleanExtra( My.KEYS.PARAM_UPDATE_STATUS, MicrophoneService.onAir() ) );
		}
	}

	@Override
	public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds ) {
		update( context, appWidgetManager, appWidgetIds, MicrophoneService.onAir() );
	}

	private static void update( Context context, AppWidgetManager manager, int[] ids, boolean onAir ) {
		MySkins skins = new MySkins( context );

		for ( int id : ids ) {
			// A widget without a skin of its own shows the app's skin.
			int skinId = skins.getSkinId( id );
			if ( skinId == 0 )
				skinId = skins.getSkinId();

			RemoteViews views = new RemoteViews( context.getPackageName(), R.layout.widget_microphone );
			views.setInt( R.id.widget_mic, "setBackgroundResource", skinId );
			views.setImageViewResource( R.id.widget_mic, onAir ? R.drawable.mic_off : R.drawable.mic_on );

			// The widget id is the nonzero source id and the request code, so each widget keeps
			// its own PendingIntent. Command 2 toggles.
			Intent intent = new Intent( context, MicrophoneService.class )
					.putExtra( My.KEYS.ACTION_SOURCE, id )
					.putExtra( My.KEYS.MICROPHONE_ACTION, 2 );
			views.setOnClickPendingIntent( R.id.widget_mic,
					PendingIntent.getService( context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT ) );

			manager.updateAppWidget( id, views );
		}
	}
}
