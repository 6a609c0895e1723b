/*
 * Extension on InstanceHost that ignores its receiver and returns SharedInstance.getInstance().
 */
package unnamed

public fun InstanceHost.getInstance2(): SharedInstance = SharedInstance.getInstance()
