package com.obvoza.components.services.dex;

import android.content.Context;

import java.io.Serializable;

/**
 * Serializable, so implementing classes must keep every field serializable or mark it transient.
 */
public interface DexLoadTask extends Serializable {

	public void load(Context context);

	public boolean isPending();

	public int getRetryDelay();

}
