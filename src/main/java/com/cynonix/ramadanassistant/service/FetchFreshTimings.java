/*
 * Downloads the fasting-time rows for the user's saved country and city from the Firestore
 * collection timings/<country>/<city>. Each document becomes a FirebaseRamzanTimeModel, and the
 * list goes to InsertFirebaseDataAsyncTask to be stored locally. fetch always downloads, while
 * fetchIfRequired first runs CheckIfFetchRequireAsyncTask and downloads only when it answers true.
 * Success or failure goes to the one FetchFreshTimingsListener set by addListener. That field is
 * read when each callback fires, so a listener set before the result arrives is the one notified.
 */
package com.cynonix.ramadanassistant.service;

import android.content.Context;
import android.util.Log;

import com.cynonix.ramadanassistant.asyncTask.CheckIfFetchRequireAsyncTask;
import com.cynonix.ramadanassistant.asyncTask.CheckIfFetchRequireListener;
import com.cynonix.ramadanassistant.asyncTask.InsertFirebaseDataAsyncTask;
import com.cynonix.ramadanassistant.asyncTask.InsertFirebaseDataListener;
import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.cynonix.ramadanassistant.model.FirebaseRamzanTimeModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FetchFreshTimings {

    private static final String TAG = "FetchFreshTimings";

    private String mCountry;
    private String mCity;
    /**
     * Held weakly so this object does not keep the context alive by itself; each use calls get()
     * afresh.
     */
    private WeakReference<Context> mContext;
    private FetchFreshTimingsListener mListener;

    public FetchFreshTimings(Context context) {
        this.mContext = new WeakReference<>(context);
        // Country and city are read and lowercased once here, so a later preference change does
        // not affect this instance.
        this.mCountry = UserPreferences.getInstance().getUserCountry(mContext.get()).toLowerCase();
        this.mCity = UserPreferences.getInstance().getUserCity(mContext.get()).toLowerCase();
    }

    /**
     * Fetch timings from web and save them into local db
     */
    public void fetch(){
        firebaseCall();
    }

    /**
     * Fetch new timings only if the check says they should be downloaded
     */
    public void fetchIfRequired(){
        CheckIfFetchRequireAsyncTask asyncTask =
                new CheckIfFetchRequireAsyncTask(mContext.get(),
                        mCountry, mCity, new CheckIfFetchRequireListener() {
                    @Override
                    public void isFetchRequire(boolean fetch) {
                        // true goes straight to the download; false counts as success and reports
                        // completion without any network call.
                        if (fetch) {
                            firebaseCall();
                        } else {
                            Log.d(TAG, "Fetch not required");
                            if (mListener != null) {
                                mListener.onOperationCompleted();
                            }
                        }
                    }
                });
        asyncTask.execute();
    }

    public void addListener(FetchFreshTimingsListener listener) {
        this.mListener = listener;
    }

    private void firebaseCall() {
        Log.d(TAG, "Start Fetch");
        //Fetch timing from Firebase, order by timings
        String queryPath = "timings/"+mCountry.toLowerCase()+"/"+mCity.toLowerCase();
        // For country "x" and city "y" the path is timings/x/y. A failed query reaches both
        // listeners below, but only onFailure tells mListener; the unsuccessful branch of
        // onComplete only logs, so the listener hears of the failure once.
        FirebaseFirestore.getInstance().collection(queryPath)
                .orderBy("order", Query.Direction.ASCENDING)
                .get()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (mListener != null) {
                            mListener.onOperationFailed();
                        }
                        Log.d(TAG, e.toString());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            List<FirebaseRamzanTimeModel> list = new ArrayList<>();
                            // A null or empty result is reported as a failure, since there would
                            // be no rows to insert.
                            if (task.getResult() != null && task.getResult().size() > 0) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    FirebaseRamzanTimeModel model = new FirebaseRamzanTimeModel();
                                    // Each value is turned into a string with toString, so a time
                                    // stored in Firestore as another type still fits the String
                                    // fields.
                                    model.setSehrHanfia((document.get("sehr_hanfia")).toString());
                                    model.setIftarHanfia((document.get("iftar_hanfia")).toString());
                                    model.setSehrJafria((document.get("sehr_jafria")).toString());
                                    model.setIftarJafria((document.get("iftar_jafria")).toString());
                                    // order may be stored as a number or as text; toString then
                                    // parseInt accepts both, so a stored 3 becomes "3" and then 3.
                                    model.setOrder(Integer.parseInt((document.get("order")).toString()));
                                    list.add(model);
                                }

                                // Completion is reported only after the insert task finishes, not
                                // when the download ends.
                                InsertFirebaseDataAsyncTask asyncTask =
                                        new InsertFirebaseDataAsyncTask(mContext.get(), mCountry, mCity, list, new InsertFirebaseDataListener() {
                                            @Override
                                            public void onDataInsertCompleted() {
                                                Log.d(TAG, "Operation complete");
                                                if (mListener != null) {
                                                    mListener.onOperationCompleted();
                                                }
                                            }
                                        });
                                asyncTask.execute();
                            } else {
                                if (mListener != null) {
                                    mListener.onOperationFailed();
                                }
                            }
                        } else {
                            Log.d("TAG", "Error getting documents: ", task.getException());
                        }
                    }
                });
    }
}
