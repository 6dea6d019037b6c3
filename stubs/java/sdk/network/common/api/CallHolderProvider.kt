package sdk.network.common.api

/**
 * Stand-in for the vendor network SDK's call holder (marker interface).
 */
interface CallHolderProvider
