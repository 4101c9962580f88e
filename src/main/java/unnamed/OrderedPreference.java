package unnamed;

import android.content.Context;
import android.preference.Preference;

/** A preference placed at its order in its category, whose last index is lastIndex. */
public class OrderedPreference extends Preference {
    public OrderedPreference(Context context, int order, int lastIndex) {
        super(context);
        setOrder(order);
    }
}
