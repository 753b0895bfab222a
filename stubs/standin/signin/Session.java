// Stand-in for a sign-in service SDK (a sign-in service is not rebuilt here): one session with a
// first name that is open or closed, kept in preferences; each change is reported to the callbacks.
package standin.signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class Session
{
    public interface StatusCallback
    {
        void call(Session session);
    }

    private final SharedPreferences prefs;
    private final ArrayList<StatusCallback> callbacks = new ArrayList<>();

    private Session(Context context)
    {
        prefs = context.getSharedPreferences("standin_signin_session", Context.MODE_PRIVATE);
    }

    public static Session restore(Context context)
    {
        return new Session(context);
    }

    public void addCallback(StatusCallback callback)
    {
        callbacks.add(callback);
    }

    public boolean isOpened()
    {
        return prefs.getString("firstName", null) != null;
    }

    public String getFirstName()
    {
        return prefs.getString("firstName", null);
    }

    public void open(String firstName)
    {
        prefs.edit().putString("firstName", firstName).commit();
        changed();
    }

    public void close()
    {
        prefs.edit().remove("firstName").commit();
        changed();
    }

    private void changed()
    {
        for (StatusCallback callback : callbacks)
            callback.call(this);
    }
}
