package com.evleto.tools;

public class ClientConfig {
    public int pack_version;//包版本号
    public long dll_version;//dll版本号
    public long patch_version;//更新版本号
    public long server_list_version;//服务器列表版本
    public int small_client;//是否需要增量更新（1需要不加载客户端）
}
