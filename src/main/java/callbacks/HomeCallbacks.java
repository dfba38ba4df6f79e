/*
 * Callbacks a home screen gets when connectivity or its data changes.
 */
package callbacks;

public interface HomeCallbacks {
    void onConnectionChanged();

    void onDataChanged();
}
