/*
 * Stand-in for OnLanSearchListener of the goolink camera SDK (glnk.client): what a LanSearchIndep
 * reports. onSearched gives a camera's gid and its LAN ip; onSearchFinish ends a search that was not
 * stopped. The stand-in never calls onSearched2.
 */
package glnk.client;

public interface OnLanSearchListener {

    void onSearched(String gid, String ip);

    void onSearched2(String mac, String ip);

    void onSearchFinish();
}
