/*
 * Manages anonymous Firebase accounts through the REST endpoints and serves their ID tokens as an
 * InternalAuthProvider to other Firebase components. getInstance creates one instance, which reads
 * an API key from the manifest meta-data, loads the saved uid and tokens from SharedPreferences,
 * and queues HTTP calls on a Volley queue. signInAnonimously creates an account. getAccessToken
 * returns the cached ID token or trades the refresh token for a new one. Both save the new state
 * and then notify the registered token listeners. The static wrappers let native code trigger
 * sign-in and sign-out and receive the outcome as a message.
 */
package com.velraro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.internal.IdTokenListener;
import com.google.firebase.auth.internal.InternalAuthProvider;
import com.google.firebase.internal.InternalTokenResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseRestAuth implements InternalAuthProvider
{
    private static final String TAG = "FirebaseRestAuth";
    private RequestQueue requestQueue;
    private SharedPreferences mSharedPref;

    /**
     * Each listener gets the new ID token after sign-in, after a refresh, and at load when a saved
     * token has not expired.
     */
    private List<IdTokenListener> mListeners = new ArrayList<>();

    /**
     * A null uid is the signed-out state for the whole class. The token fields may still hold
     * values while it is null.
     */
    private String mUid;
    private String mIdToken;
    private String mRefreshToken;
    private long mExpiresAt; // milliseconds since epoch

    /**
     * Read once in the constructor and appended to every request URL as the key parameter.
     */
    private final String API_KEY;

    @Override
    public Task<GetTokenResult> getAccessToken(final boolean forceRefresh)
    {
        final TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();

        // Signed out means the task fails at once, with no network call.
        if (mUid != null)
        {
            // The cached token is reused unless a refresh is forced or expiry has passed. For
            // example, a token stored at time t with expires_in 3600 has mExpiresAt t+3,600,000 ms
            // and is served until then. After that the refresh token is exchanged.
            if (!forceRefresh && System.currentTimeMillis() < mExpiresAt)
            {
                Log.d(TAG, "getAccessToken");
                source.trySetResult(new GetTokenResult(mIdToken, new HashMap<>()));
            }
            else
            {
                // The body of the refresh request carries grant_type and the stored refresh token.
                String url = "https://securetoken.googleapis.com/v1/token?key=" + API_KEY;
                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put("grant_type", "refresh_token");
                    jsonObject.put("refresh_token", mRefreshToken);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        Request.Method.POST,
                        url,
                        jsonObject,
                        new Response.Listener<JSONObject>()
                        {
                            @Override
                            public void onResponse(JSONObject response)
                            {
                                try
                                {
                                    // The token endpoint answers with snake_case keys, unlike
                                    // signUp's camelCase ones. All four fields are replaced before
                                    // save so the stored set matches. The factor 1000 turns
                                    // seconds into milliseconds.
                                    mUid = response.getString("user_id");
                                    mIdToken = response.getString("id_token");
                                    mRefreshToken = response.getString("refresh_token");
                                    mExpiresAt = System.currentTimeMillis() + 1000 * response.getInt("expires_in"); // milliseconds
                                    save();
                                    notifyListeners();
                                    Log.d(TAG, "getAccessToken (refreshed)");
                                    // The completion source is resolved only on the response path
                                    // (result or exception) or in the error listener, so the
                                    // caller's task finishes once the request ends.
                                    source.trySetResult(new GetTokenResult(mIdToken, new HashMap<>()));
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    source.trySetException(e);
                                }
                            }
                        },
                        new Response.ErrorListener()
                        {
                            @Override
                            public void onErrorResponse(VolleyError error)
                            {
                                error.printStackTrace();
                                // Network and HTTP errors surface to the caller as the task's
                                // exception, and the cached state is left untouched.
                                source.trySetException(error);
                            }
                        }
                );
                requestQueue.add(jsonObjectRequest);
            }
        }
        else
        {
            // A FirebaseException fails the task when no uid is held.
            source.trySetException(new FirebaseException("Please sign in before trying to get a token"));
        }

        return source.getTask();
    }

    @Override
    public String getUid()
    {
        return mUid;
    }

    @Override
    public void addIdTokenListener(IdTokenListener listener)
    {
        // Listeners are kept until removed; nothing stops the same one from being added twice.
        mListeners.add(listener);
    }

    @Override
    public void removeIdTokenListener(IdTokenListener listener)
    {
        mListeners.remove(listener);
    }

    public Task<JSONObject> signInAnonimously()
    {
        final TaskCompletionSource<JSONObject> source = new TaskCompletionSource<>();

        // Sign-up is refused while a uid is held, so signOut has to clear it first.
        if (mUid == null)
        {
            String url="https://identitytoolkit.googleapis.com/v1/accounts:signUp?key=" + API_KEY;
            JSONObject jsonObject = new JSONObject();
            try
            {
                // returnSecureToken true makes the endpoint return idToken and refreshToken along
                // with localId.
                jsonObject.put("returnSecureToken", true);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    url,
                    jsonObject,
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            try
                            {
                                // Same update as a refresh, but signUp names the fields localId,
                                // idToken, refreshToken and expiresIn.
                                mUid = response.getString("localId");
                                mIdToken = response.getString("idToken");
                                mRefreshToken = response.getString("refreshToken");
                                mExpiresAt = System.currentTimeMillis() + 1000 * response.getInt("expiresIn"); // milliseconds
                                save();
                                notifyListeners();
                                // The task resolves with the raw response JSON, not a
                                // GetTokenResult.
                                source.trySetResult(response);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                source.trySetException(e);
                            }
                        }
                    },
                    new Response.ErrorListener() 
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            error.printStackTrace();
                            source.trySetException(error);
                        }
                    }
            );
            requestQueue.add(jsonObjectRequest);
        }
        else
        {
            source.trySetException(new FirebaseException("Please sign out before sign in"));
        }

        return source.getTask();
    }

    public void signOut()
    {
        // The token fields are left as they are. The signed-out state is saved so that a restart keeps it.
        mUid = null;
        save();
    }

    private void notifyListeners()
    {
        Log.d(TAG, "notifyListeners");
        // Each listener is handed the current ID token wrapped in a new InternalTokenResult.
        for (IdTokenListener listener : mListeners)
        {
            listener.onIdTokenChanged(new InternalTokenResult(mIdToken));
        }
    }

    private void save()
    {
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString("mUid", mUid);
        editor.putString("mIdToken", mIdToken);
        editor.putString("mRefreshToken", mRefreshToken);
        // The key mExpiresIn actually holds the absolute expiry time, and load reads the same key,
        // so save and load must change together.
        editor.putLong("mExpiresIn", mExpiresAt);
        // commit writes synchronously, so the state is on disk before listeners hear of it or the
        // task completes.
        editor.commit();
    }

    private void load()
    {
        mUid = mSharedPref.getString("mUid", null);
        mIdToken = mSharedPref.getString("mIdToken", null);
        mRefreshToken = mSharedPref.getString("mRefreshToken", null);
        mExpiresAt = mSharedPref.getLong("mExpiresIn", 0);
        // Listeners are told only about a saved token that is still valid. An expired one stays
        // loaded, and the next getAccessToken refreshes it.
        if (mIdToken != null && System.currentTimeMillis() < mExpiresAt)
        {
            notifyListeners();
        }
    }

    public static void signInAnonimouslyStatic(Context context)
    {
        // Outcomes reach native code as messages from sender FirebaseRestAuth named
        // FirebaseRestAuthSignedIn or FirebaseRestAuthError, with an empty payload. The error
        // message also covers sign-in attempted while already signed in.
        FirebaseRestAuth.getInstance(context).signInAnonimously()
                .addOnSuccessListener(
                        new OnSuccessListener<JSONObject>()
                        {
                            @Override
                            public void onSuccess(JSONObject response)
                            {
                                Log.d(TAG, "Firebase auth signInAnonimously succeeded");
                                NativeBridgeCallback.messageReceived("FirebaseRestAuth", "FirebaseRestAuthSignedIn", "");
                            }
                        }
                )
                .addOnFailureListener(
                        new OnFailureListener()
                        {
                            @Override
                            public void onFailure(Exception e)
                            {
                                Log.d(TAG, "Firebase auth signInAnonimously error");
                                NativeBridgeCallback.messageReceived("FirebaseRestAuth", "FirebaseRestAuthError", "");
                            }
                        }
                );
    }

    public static void signOutStatic(Context context)
    {
        getInstance(context).signOut();
    }

    // <SINGLETON>
    public static FirebaseRestAuth getInstance(Context context)
    {
        // Created on first call, so the first caller's context supplies the manifest, queue and
        // preferences for the life of the process.
        if (sAuth == null)
        {
            Log.d(TAG, "GetInstance");
            sAuth = new FirebaseRestAuth(context);
        }
        return sAuth;
    }
    private static FirebaseRestAuth sAuth;
    // </SINGLETON>

    private FirebaseRestAuth(Context context)
    {
        Bundle bundle = null;
        try 
        {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            bundle = ai.metaData;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // Fails with IllegalArgumentException at the first getInstance when the meta-data entry is
        // absent.
        API_KEY = bundle.getString("com.velraro.FirebaseRestAuth.API_KEY");
        if (API_KEY == null)
        {
            throw new IllegalArgumentException("FirebaseRestAuth.API_KEY not found");
        }

        // One queue serves all REST calls of this instance.
        requestQueue = Volley.newRequestQueue(context);

        mSharedPref = context.getSharedPreferences("FirebaseRestAuth", Context.MODE_PRIVATE);

        // load runs last because it needs mSharedPref, and its listener notification reaches only
        // listeners present at that point.
        load();
    }
}
