/*
 * Stand-in for ButterKnife's runtime internal.Utils (the runtime library is served only as an
 * AAR): the lookups and casts the checked-in _ViewBinding classes call. A missing view or a view
 * of the wrong type fails at once, naming the field or method it was bound for.
 */
package butterknife.internal;

import android.content.res.Resources;
import android.view.View;

public final class Utils {
    private Utils() {
    }

    public static View findRequiredView(View source, int id, String who) {
        View view = source.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("Required view '" + resourceName(source, id) + "' with ID " + id
                    + " for " + who + " was not found.");
        }
        return view;
    }

    public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
        return castView(findRequiredView(source, id, who), id, who, cls);
    }

    public static <T> T castView(View view, int id, String who, Class<T> cls) {
        try {
            return cls.cast(view);
        } catch (ClassCastException e) {
            throw new IllegalStateException("View '" + resourceName(view, id) + "' with ID " + id + " for " + who
                    + " was of the wrong type " + view.getClass().getName() + ", " + cls.getName() + " was expected.", e);
        }
    }

    /** Hands a listener argument on to the bound method; the caller's own cast checks the type. */
    @SuppressWarnings("unchecked")
    public static <T> T castParam(Object value, String from, int fromPosition, String to, int toPosition) {
        return (T) value;
    }

    private static String resourceName(View view, int id) {
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return String.valueOf(id);
        }
    }
}
