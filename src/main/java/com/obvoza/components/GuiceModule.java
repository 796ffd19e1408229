/*
 * Applies the bindings of BaseGuiceModule for the given context; configure adds nothing beyond
 * calling super.configure.
 */
package com.obvoza.components;

import android.content.Context;

public class GuiceModule extends BaseGuiceModule {

    public GuiceModule(Context context) {
        super(context);
    }

    @Override
    protected void configure() {
        super.configure();
        //add any extra bindings here
    }
}
