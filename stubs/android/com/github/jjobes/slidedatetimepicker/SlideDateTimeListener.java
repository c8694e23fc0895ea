// Stands in for slidedatetimepicker's SlideDateTimeListener (com.github.jjobes, not served).
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
