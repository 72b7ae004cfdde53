/*
 * Checked exception that checkOpen throws when a CommandChannel has no open parcel.
 */
package com.landicorp.android.eptapi.ipc2;

class CommandException extends Exception {
}
