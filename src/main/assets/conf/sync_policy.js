{
  "sever_connect": {"http_connect_timeout": 30, "http_read_timeout": 60, "http_write_timeout": 60},
  "auto_sync_switch": {},
  "sync_config": {
    "default": [
      {"requestSource": 65536, "config": [
        {"syncType": 0, "executeDelay": 30000, "requiredNetworkType": 1, "retryTimes": 3, "requiredCharging": false},
        {"syncType": 1, "executeDelay": 0, "requiredNetworkType": 1, "retryTimes": 3, "requiredCharging": false}]},
      {"requestSource": 131072, "config": [
        {"syncType": 0, "executeDelay": 0, "requiredNetworkType": 1, "retryTimes": 1, "requiredCharging": false},
        {"syncType": 1, "executeDelay": 0, "requiredNetworkType": 1, "retryTimes": 1, "requiredCharging": false}]},
      {"requestSource": 1114112, "config": [
        {"syncType": 0, "executeDelay": 0, "requiredNetworkType": 2, "retryTimes": 3, "requiredCharging": true,
         "repeatRule": "daily"}]}
    ],
    "modules": []
  }
}
