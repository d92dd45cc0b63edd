/*
 * Stand-in for the Starfish client's operation status, which no registry serves (see README).
 */
package IxriLix.Data.Starfish.Core;

public enum OperationStatus {
    SUCCESS, UNKNOW, KEY_NOT_FOUND
}
