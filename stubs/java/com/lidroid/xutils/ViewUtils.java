/*
 * Replacement for xUtils' ViewUtils, written for this app: inject(Activity) gives the activity its @ContentView
 * layout; inject(handler, root) then sets each @ViewInject field of the handler's class to the view of that id under
 * root, and binds each method carrying an event annotation (view.annotation.event) to the views it names.
 * Ids not found under root are left alone.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class ViewUtils {
    /**
     * Only these seven event annotations are bound in this stub; xUtils also has others, such as
     * OnTouch, which are ignored here.
     */
    private static final List<Class<? extends Annotation>> EVENTS = Arrays.asList(OnClick.class, OnLongClick.class,
            OnFocusChange.class, OnItemClick.class, OnItemLongClick.class, OnRadioGroupCheckedChange.class,
            OnCompoundButtonCheckedChange.class);

    public static void inject(Activity activity) {
        ContentView layout = activity.getClass().getAnnotation(ContentView.class);
        if (layout != null) {
            activity.setContentView(layout.value());
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View root) {
        try {
            for (Field field : handler.getClass().getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                View view = inject == null ? null : root.findViewById(inject.value());
                if (view != null) {
                    field.setAccessible(true);
                    field.set(handler, view);
                }
            }
            for (Method method : handler.getClass().getDeclaredMethods()) {
                for (Class<? extends Annotation> type : EVENTS) {
                    Annotation event = method.getAnnotation(type);
                    if (event == null) {
                        continue;
                    }
                    method.setAccessible(true);
                    for (int id : (int[]) type.getMethod("value").invoke(event)) {
                        View view = root.findViewById(id);
                        if (view != null) {
                            bind(type, view, new Listener(handler, method));
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("ViewUtils.inject " + handler.getClass().getName(), e);
        }
    }

    private static void bind(Class<? extends Annotation> type, View view, Listener listener) {
        if (type == OnClick.class) {
            view.setOnClickListener(listener);
        } else if (type == OnLongClick.class) {
            view.setOnLongClickListener(listener);
        } else if (type == OnFocusChange.class) {
            view.setOnFocusChangeListener(listener);
        } else if (type == OnItemClick.class) {
            ((AdapterView<?>) view).setOnItemClickListener(listener);
        } else if (type == OnItemLongClick.class) {
            ((AdapterView<?>) view).setOnItemLongClickListener(listener);
        } else if (type == OnRadioGroupCheckedChange.class) {
            ((RadioGroup) view).setOnCheckedChangeListener(listener);
        } else {
            ((CompoundButton) view).setOnCheckedChangeListener(listener);
        }
    }

    /** Calls the handler's method with the listener's own arguments. */
    private static final class Listener implements View.OnClickListener, View.OnLongClickListener,
            View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
            RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
        private final Object handler;
        private final Method method;

        Listener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        private Object call(Object... args) {
            try {
                return method.invoke(handler, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onClick(View v) {
            call(v);
        }

        @Override
        public boolean onLongClick(View v) {
            return Boolean.TRUE.equals(call(v));
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            call(v, hasFocus);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            call(parent, view, position, id);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return Boolean.TRUE.equals(call(parent, view, position, id));
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            call(group, checkedId);
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            call(button, isChecked);
        }
    }
}
