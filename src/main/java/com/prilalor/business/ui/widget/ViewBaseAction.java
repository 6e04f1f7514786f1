/*
 * Lets the finance screen's drop-down tell a filter view when it opens and when it closes.
 */
package com.prilalor.business.ui.widget;

/**
 * A filter view shown in the finance screen's drop-down: told when it opens and when it closes.
 */
public interface ViewBaseAction {

    void show();

    void hide();
}
