// Stand-in for Google Play Services (not served by any registry): only the members this app calls,
// under the names its code uses. No map is rendered and no Google service is reached.
package com.google.android.gms.maps;

/** Options for a new map: its type and a set of on/off switches, kept by number. */
public final class GoogleMapOptions {
    public int mapType = 1;
    public final java.util.Set<Character> switchedOn = new java.util.TreeSet<Character>();

    public GoogleMapOptions a(int type) { mapType = type; return this; }
    public GoogleMapOptions c(boolean on) { return set('c', on); }
    public GoogleMapOptions d(boolean on) { return set('d', on); }
    public GoogleMapOptions e(boolean on) { return set('e', on); }
    public GoogleMapOptions f(boolean on) { return set('f', on); }
    public GoogleMapOptions g(boolean on) { return set('g', on); }
    public GoogleMapOptions h(boolean on) { return set('h', on); }
    public GoogleMapOptions j(boolean on) { return set('j', on); }

    private GoogleMapOptions set(char option, boolean on) {
        if (on) switchedOn.add(option); else switchedOn.remove(option);
        return this;
    }
}
