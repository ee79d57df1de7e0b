package android.support.v4.preference;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Stand-in for the support-v4 PreferenceFragment, which no registry serves: shows a framework
 * PreferenceScreen on the default SharedPreferences, through PreferenceManager's hidden members.
 */
public abstract class PreferenceFragment extends Fragment {

    private PreferenceManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            manager = constructor.newInstance(getActivity(), 100);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        call("setPreferences", call("inflateFromResource", getActivity(), preferencesResId, getPreferenceScreen()));
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) call("getPreferenceScreen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        getPreferenceScreen().bind(list);
        return list;
    }

    private Object call(String name, Object... args) {
        try {
            for (Method method : PreferenceManager.class.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    return method.invoke(manager, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
