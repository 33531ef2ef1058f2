package com.talvato.android.quinoa.lib;

import com.talvato.android.quinoa.lib.components.AppContext;

/**
 * Anything that hands event items to a recorder. Its app context supplies the ids written with
 * every event, and its name is used in traces.
 */
public interface IEventItemSource {

    AppContext getAppContext();

    String getName();
}
