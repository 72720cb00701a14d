/*
 * Presenter lifecycle: MainActivityPresenter starts loading on subscribe and drops its references
 * on unsubscribe.
 */
package com.evneren.healthbook;

public interface BasePresenter {
    void subscribe();
    void unsubscribe();
}
