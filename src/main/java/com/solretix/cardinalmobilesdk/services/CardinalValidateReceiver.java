package com.solretix.cardinalmobilesdk.services;

import android.content.Context;

import com.solretix.cardinalmobilesdk.models.ValidateResponse;

/**
 * Receives the end result of continueTransaction: the challenge outcome or an input error.
 */
public interface CardinalValidateReceiver {

    void onValidated(Context context, ValidateResponse validateResponse, String serverJwt);
}
