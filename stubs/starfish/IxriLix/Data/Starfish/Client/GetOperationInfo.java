/*
 * Stand-in for the Starfish client's get result, which no registry serves (see README).
 */
package IxriLix.Data.Starfish.Client;

import IxriLix.Data.Starfish.Core.OperationStatus;

public class GetOperationInfo {
    public byte[] value;
    public OperationStatus status;
}
