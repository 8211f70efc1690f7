/*
 * Re-exports two layout ids from R. dialog_default is also exported, with the same value, by the
 * shared layout class.
 */
package com.caldazo.resource.values;

import com.caldazo.avengers.R;

/**
 * The layout resources the presenters name through this class, each the R constant of the same name.
 */
public final class ResLayout {
    public static final int dialog_default = R.layout.dialog_default;
    public static final int dialog_input = R.layout.dialog_input;
}
