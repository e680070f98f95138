package com.cydeno.smarteye.WansView;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives the WansView P2P library's callbacks (CamObj.initAPI routes them here) and hands the
 * LAN search results to the screen that set itself with setLANSearchInterface.
 */
public class CallbackService extends Service {

    public interface ILANSearch {
        void onLANSearch(byte[] buf, int size);
    }

    private static ILANSearch lanSearchInterface;

    public static void setLANSearchInterface(ILANSearch lanSearch) {
        lanSearchInterface = lanSearch;
    }

    /** One camera's SEARCH_RESP buffer; called on the library's search thread. */
    static void CallBack_LANSearch(byte[] buf, int size) {
        ILANSearch lanSearch = lanSearchInterface;
        if (lanSearch != null) {
            lanSearch.onLANSearch(buf, size);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
