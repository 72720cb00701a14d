/*
 * Lets a view receive its presenter, with the presenter type fixed by the type parameter.
 */
package com.evneren.healthbook;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
