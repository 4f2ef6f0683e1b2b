package com.velraro;

import android.os.Bundle;

/** The download screen of the game's main expansion file. */
public class ApkExpansionActivity extends ApkExpansionActivityBase {
    static final long OBB_FILE_SIZE = 104857600L;
    // Placeholder licensing key; replace with the app's own value.
    static final String BASE64_PUBLIC_KEY = "";

    @Override
    protected String getTag() {
        return "Velraro";
    }

    @Override
    protected String getBase64PublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    protected long getObbFileSize() {
        return OBB_FILE_SIZE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.apk_expansion);
        mStatusTextView = findViewById(R.id.status_text);
        mRefreshButton = findViewById(R.id.refresh_button);
        super.onCreate(savedInstanceState);
    }
}
