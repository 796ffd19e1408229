/*
 * Three cellular attack types: SS7 voice, SS7 SMS and cellular MITM.
 */
package com.dalsato.mobile_shared.general;

public enum CellularAttackType {
    SS7VoiceAttack,
    SS7SMSAttack,
    CellularMITMAttack
}
