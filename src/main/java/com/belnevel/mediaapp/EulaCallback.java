/*
 * Declares the two events a rules screen reports to its caller, one when the user agrees and one
 * when the user cancels.
 */
package com.belnevel.mediaapp;

import java.io.Serializable;

// =====================================================================================================================
// Serializable, because EulaActivity receives it as an Intent extra.
public interface EulaCallback extends Serializable
{
    void onEulaAgree();
    void onEulaCancel();
};
