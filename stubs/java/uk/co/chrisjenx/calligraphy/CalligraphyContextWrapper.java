// Small stand-in replacement for Calligraphy written for this project, not the real library.
package uk.co.chrisjenx.calligraphy;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out a LayoutInflater that sets the configured font on every TextView it inflates. It sets
 * no factory of its own, so AppCompat can still install its factory; factories set later are
 * wrapped so the views they make get the font too.
 */
public class CalligraphyContextWrapper extends ContextWrapper {
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();
    private LayoutInflater inflater;

    private CalligraphyContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context base) {
        return new CalligraphyContextWrapper(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
            return super.getSystemService(name);
        }
        if (inflater == null) {
            inflater = new FontInflater(LayoutInflater.from(getBaseContext()), this);
        }
        return inflater;
    }

    /** Sets the font named by the view's font attribute, or else the default one. */
    static View applyFont(View view, AttributeSet attrs) {
        CalligraphyConfig config = CalligraphyConfig.get();
        if (!(view instanceof TextView) || config == null) {
            return view;
        }
        String path = null;
        // Only the font attribute written on the view's own XML tag is read here; Calligraphy also
        // looks for a font path in the view's style, its textAppearance and the theme before
        // falling back to the default path.
        if (config.attrId != 0 && attrs != null) {
            TypedArray a = view.getContext().obtainStyledAttributes(attrs, new int[] {config.attrId});
            path = a.getString(0);
            a.recycle();
        }
        if (path == null) {
            path = config.fontPath;
        }
        Typeface typeface = path == null ? null : load(view.getContext(), path);
        if (typeface != null) {
            ((TextView) view).setTypeface(typeface);
        }
        return view;
    }

    private static synchronized Typeface load(Context context, String path) {
        if (!TYPEFACES.containsKey(path)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                // Missing or unreadable font: leave the view's own typeface.
            }
            TYPEFACES.put(path, typeface);
        }
        return TYPEFACES.get(path);
    }

    private static class FontInflater extends LayoutInflater {
        private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

        FontInflater(LayoutInflater original, Context context) {
            super(original, context);
        }

        @Override
        public LayoutInflater cloneInContext(Context context) {
            return new FontInflater(this, context);
        }

        /**
         * LayoutInflater calls this only for tags without a package, so custom views named by
         * their full class name get no font in this stub unless a wrapped factory creates them;
         * Calligraphy also sets the font on such custom views.
         */
        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            for (String prefix : PREFIXES) {
                try {
                    return applyFont(createView(name, prefix, attrs), attrs);
                } catch (ClassNotFoundException e) {
                    // Try the next package.
                }
            }
            return applyFont(super.onCreateView(name, attrs), attrs);
        }

        @Override
        public void setFactory(Factory factory) {
            super.setFactory(new FontFactory(factory));
        }

        @Override
        public void setFactory2(Factory2 factory) {
            super.setFactory2(new FontFactory(factory));
        }
    }

    private static class FontFactory implements LayoutInflater.Factory2 {
        private final LayoutInflater.Factory factory;

        FontFactory(LayoutInflater.Factory factory) {
            this.factory = factory;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            if (factory instanceof LayoutInflater.Factory2) {
                return applyFont(((LayoutInflater.Factory2) factory).onCreateView(parent, name, context, attrs), attrs);
            }
            return onCreateView(name, context, attrs);
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return applyFont(factory.onCreateView(name, context, attrs), attrs);
        }
    }
}
