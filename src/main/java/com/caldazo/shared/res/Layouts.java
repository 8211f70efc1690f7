/*
 * Re-exports the default dialog layout id, the same value as R.layout.dialog_default.
 */
package com.caldazo.shared.res;

import com.caldazo.avengers.R;

/**
 * The layout resources the presenters name through this class, each the R constant of the same name.
 */
public final class Layouts {
    public static final int dialog_default = R.layout.dialog_default;
}
