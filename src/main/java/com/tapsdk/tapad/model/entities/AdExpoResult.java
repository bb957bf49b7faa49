/*
 * Declares no fields, so an instance holds no data.
 */
package com.tapsdk.tapad.model.entities;

public class AdExpoResult {
}
