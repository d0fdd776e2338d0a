/*
 * Holds five string settings given at construction as mutable properties. It implements
 * Serializable, so instances can go through Java serialization, and toString prints every field by
 * name.
 */
package com.melbetra.forest.register.entity

import java.io.Serializable

class SettingParaEntity(fleetTree: String, driverName: String,
        carLicense: String, certificate: String, resolution: String) : Serializable {
    var mFleetTree: String = fleetTree

    var mDriverName: String = driverName

    var mCarLicense: String = carLicense

    var mCertificate: String = certificate

    var mResolution: String = resolution

    override fun toString(): String {
        return "SettingParaEntity(mFleetTree='$mFleetTree', mDriverName='$mDriverName', mCarLicense='$mCarLicense', mCertificate='$mCertificate', mResolution='$mResolution')"
    }
}
