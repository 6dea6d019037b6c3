package com.coloros.cloud.utils.recall

/**
 * Body of the recall requests (CloudUtils3.postRecallData / postRecallDataLegacy). It carries no
 * value of its own: the request is told apart by its URL and its headers, so it is sent as "{}".
 */
class RecallReserved
