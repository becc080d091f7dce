/*
 * Loads bundled prayer-time data from the asset script scripts/full_data.txt into the database,
 * guarded by a boolean user preference so it runs only once. The background step splits the script
 * into entities, groups them into pages of 60 and inserts each page with a 100 ms pause between
 * inserts. A listener attached through addListener hears the start in onPreExecute and the finish
 * in onPostExecute, including when nothing was loaded.
 */
package com.cynonix.ramadanassistant.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.cynonix.ramadanassistant.database.AppDatabase;
import com.cynonix.ramadanassistant.database.entity.RamadanTimeEntity;
import com.cynonix.ramadanassistant.helper.AppHelper;
import com.cynonix.ramadanassistant.helper.DateTimeHelper;
import com.cynonix.ramadanassistant.helper.UserPreferences;
import com.cynonix.ramadanassistant.model.Page;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SeedDataAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String SEED_DATA_PREF_KEY = "seed_data_loaded";

    private WeakReference<Context> mContext;
    private SeedDataAsyncTaskListener mListener;

    public SeedDataAsyncTask(Context context) {
        mContext = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mListener != null) {
            mListener.onSeedDataCheckStart();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mListener != null) {
            mListener.onSeedDataLoaded();
        }
    }

    /**
     * Must be called before execute for onSeedDataCheckStart to be delivered, since onPreExecute
     * runs at the start of execution.
     */
    public void addListener(SeedDataAsyncTaskListener listener) {
        mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        boolean seedDataLoaded = UserPreferences.getInstance().getUserPrefBooleanType(mContext.get(), SEED_DATA_PREF_KEY);
        if (!seedDataLoaded) {
            // The flag is written before the count check and the load. Later runs therefore skip
            // seeding even if the table already had rows or the load below throws.
            UserPreferences.getInstance().setUserPref(mContext.get(), SEED_DATA_PREF_KEY, true);
            int previousCount = AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().getCount();
            if (previousCount > 0) {
                return null;
            }

            // Records are separated by semicolons and fields by commas, in the order read by
            // convertToEntity.
            String script = AppHelper.getScript(mContext.get(), "scripts/full_data.txt");
            List<Page<RamadanTimeEntity>> pageList = parser(script, 60);
            for (Page<RamadanTimeEntity> ramadanTimeEntityPage : pageList) {
                AppDatabase.getAppDatabase(mContext.get()).ramadanTimeDao().insert(ramadanTimeEntityPage.getPage());
                try {
                    TimeUnit.MILLISECONDS.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
        return null;
    }

    /**
     * Splits the input into records and groups them into pages of at most pageSize. When a record
     * arrives and the current page is full, that page is copied into the result and the record
     * starts a new one. For example, 130 records with pageSize 60 give pages of 60, 60 and 10,
     * with the final partial page appended after the loop.
     */
    private List<Page<RamadanTimeEntity>> parser(String inputString, int pageSize) {
        List<Page<RamadanTimeEntity>> pageList = new ArrayList<>();
        List<RamadanTimeEntity> item = new ArrayList<>();
        boolean startNewPage = false;
        int itemSize = 0;
        String[] inputSplitListBySemiColon = inputString.split(";");
        for (String input : inputSplitListBySemiColon) {
            if (itemSize < pageSize) {
                String[] inputSplitByComma = input.split(",");
                RamadanTimeEntity ramadanTimeEntity = convertToEntity(inputSplitByComma);
                item.add(ramadanTimeEntity);
                itemSize += 1;
            } else {
                startNewPage = true;
            }
            if (startNewPage) {
                if (item.size() > 0) {
                    // Copied because item is cleared and reused for the next page right after.
                    List<RamadanTimeEntity> listClone = new ArrayList<>(item);
                    Page<RamadanTimeEntity> ramadanTimePage = new Page<>(listClone);
                    pageList.add(ramadanTimePage);
                }
                item.clear();
                String[] inputSplitByComma = input.split(",");
                RamadanTimeEntity ramadanTimeEntity = convertToEntity(inputSplitByComma);
                item.add(ramadanTimeEntity);
                itemSize = 1;
                startNewPage = false;
            }
        }
        if (item.size() > 0) {
            Page<RamadanTimeEntity> ramadanTimePage = new Page<>(item);
            pageList.add(ramadanTimePage);
        }
        return pageList;
    }

    /**
     * Expects at least seven fields: type, country, city, sehar time, iftar time, a date in
     * dd-MM-yyyy HH:mm:ss form, and an integer fast number. Fewer fields or a non-numeric fast
     * number throw.
     */
    private RamadanTimeEntity convertToEntity(String[] inputSplitByComma) {
        RamadanTimeEntity ramadanTimeEntity = new RamadanTimeEntity();
        ramadanTimeEntity.setType(inputSplitByComma[0]);
        ramadanTimeEntity.setCountry(inputSplitByComma[1]);
        ramadanTimeEntity.setCity(inputSplitByComma[2]);
        ramadanTimeEntity.setSeharTime(inputSplitByComma[3]);
        ramadanTimeEntity.setIftarTime(inputSplitByComma[4]);
        ramadanTimeEntity.setDate(DateTimeHelper.parseStringToDate(inputSplitByComma[5], "dd-MM-yyyy HH:mm:ss"));
        ramadanTimeEntity.setFastNumber(Integer.parseInt(inputSplitByComma[6]));
        return ramadanTimeEntity;
    }
}
