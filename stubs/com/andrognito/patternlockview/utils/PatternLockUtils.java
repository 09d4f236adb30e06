/* Stand-in for the PatternLockView library's pattern helper (see PatternLockView). */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {
    /** Each dot as its index in the grid (row * dot count + column), in the order drawn. */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        StringBuilder text = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            text.append(dot.getRow() * view.getDotCount() + dot.getColumn());
        }
        return text.toString();
    }
}
