/*
 * Decides whether GNSS fixes lie inside any loaded geofence box and fires the listener when that
 * answer flips. With fromCache set, start loads the cached descriptor's file as an index into
 * remoteFences. The first valid fix inside an index box selects that box, and its own file is then
 * loaded into fences; after that, each fix sets state to 1 inside and 0 outside. Without
 * fromCache, start loads the descriptor's file straight into fences. loadFenceFile reads a local
 * file whose md5 matches, or otherwise downloads it from the descriptor's url.
 */
package com.amap.fence.strategy;

import com.amap.fence.callback.FenceListener;
import com.amap.ice.gather.FileUtils;
import com.amap.ice.gather.GpsValidator;
import com.amap.ice.gather.IceFileDownloader;
import com.amap.ice.gather.Md5Util;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.model.location.LocationResult;
import com.amap.location.support.log.Logger;
import com.amap.location.support.manager.gnss.Record;
import com.amap.location.support.net.RequestConfig;
import com.amap.location.support.request.CellRequest;
import com.amap.location.support.util.LocationUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 围栏策略
 */
public class FenceStrategy extends GatherStrategy {

    //是否从本地文件读取
    private boolean fromCache;

    //本地参与计算的围栏
    private List<FenceArea> fences = new CopyOnWriteArrayList<>();

    //下发的围栏
    private List<FenceArea> remoteFences = new CopyOnWriteArrayList<>();

    //匹配到的围栏
    private FenceArea matchedFence;

    //缓存的围栏
    private FenceArea cachedFence;

    private Record fenceListener = new Record("Gather_FenceStgy") {
        @Override
        public void process(LocationResult hitResult) {
            if (!GpsValidator.isValidGps(hitResult)) {
                return;
            }
            //缓存匹配的阶段
            if (fromCache && matchedFence == null) {
                // While fromCache is set and nothing has matched yet, each valid fix is only
                // searched against remoteFences and computes no state. The first match is kept
                // even if its file then fails to load, so later fixes are judged against whatever
                // fences holds.
                matchedFence = findRemoteFence(hitResult);
                if (matchedFence != null) {
                    loadFenceFile(matchedFence, false);
                }
                return;
            }
            //判断是否在围栏中
            state = inFence(hitResult) ? 1 : 0;
            //有状态变化才出回调
            if (lastState != state) {
                listener.onTrigger();
            }
            lastState = state;
        }

        @Override
        public void setName(String provider) {
        }

        @Override
        public void update(String provider, int status) {
        }

        @Override
        public void appendTag(String provider) {
        }

    };

    /**
     * cachedFence names the file loaded at start. With fromCache it is read as an index of remote
     * fences, otherwise directly as the list of boxes to test.
     */
    public FenceStrategy(CellRequest context, FenceListener listener, boolean fromCache, FenceArea cachedFence) {
        super(context, listener);
        this.fromCache = fromCache;
        this.cachedFence = cachedFence;
    }

    @Override
    public void start() {
        SupportRegistry.getComponentProvider().getDispatcher().offer(fenceListener, context);
        loadFenceFile(cachedFence, fromCache);
    }

    @Override
    public void stop() {
        SupportRegistry.getComponentProvider().getDispatcher().offer(fenceListener);
    }

    @Override
    public boolean isActive() {
        return state == 1;
    }

    /**
     * 判断位置是否落在本地的围栏中
     */
    private boolean inFence(LocationResult locationResult) {
        // An empty fences list, for example before any file has loaded, puts every fix outside, so
        // state becomes 0.
        for (FenceArea area : fences) {
            if (area.contains(locationResult)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断位置是否落在下发的围栏中
     */
    private FenceArea findRemoteFence(LocationResult locationResult) {
        for (FenceArea area : remoteFences) {
            if (area.contains(locationResult)) {
                return area;
            }
        }
        return null;
    }

    /**
     * 读取缓存的围栏并更新
     */
    private void loadFenceFile(final FenceArea fence, final boolean useCache) {
        // A null descriptor loads nothing, for example when no cached fence was given.
        if (fence == null) {
            return;
        }
        try {
            //读取本地文件和网络文件
            String fenceFileName = com.amap.location.support.util.FileUtils.getSdcardPath()
                    + File.separator + "pca/";
            File fenceDir = new File(fenceFileName);
            //不存在缓存目录就创建
            if (!fenceDir.exists()) {
                boolean mkdirSuccess = fenceDir.mkdir();
                if (!mkdirSuccess) {
                    return;
                }
            }
            //围栏文件
            final File fenceFile = new File(fenceFileName + fence.fileName);
            boolean needDownload = true;
            // A local file is used only when its md5 matches the descriptor. useCache picks
            // whether its contents are an index for remoteFences or a box list for fences.
            if (fenceFile.exists() && Md5Util.verifyFileMd5(fenceFile, fence.md5)) {
                if (useCache) {
                    String cache = FileUtils.readFileToString(fenceFile);
                    parseRemoteFences(cache);
                } else {
                    String cache = FileUtils.readFileToString(fenceFile);
                    loadFences(cache);
                }
                needDownload = false;
            }
            // A missing or mismatching file is downloaded to the same path only when a url is
            // given, and the downloaded file must pass the same md5 check before it is parsed.
            if (needDownload && !LocationUtil.isEmpty(fence.url)) {
                //本地没有缓存或者md5不相同，需要重新下载
                String filePath = fenceFile.getAbsolutePath();
                RequestConfig requestConfig = new RequestConfig();
                requestConfig.url = fence.url;
                IceFileDownloader.getInstance().download(requestConfig, filePath,
                        new IceFileDownloader.Callback() {
                            //下载结束
                            @Override
                            public void onResult(int errorCode, int statusCode, Throwable
                                    throwable) {
                                if (errorCode == 1) {
                                    //下载文件md5比对
                                    if (Md5Util.verifyFileMd5(fenceFile, fence.md5)) {
                                        if (useCache) {
                                            String cache = FileUtils.readFileToString(fenceFile);
                                            parseRemoteFences(cache);
                                        } else {
                                            String cache = FileUtils.readFileToString(fenceFile);
                                            loadFences(cache);
                                        }
                                    }
                                } else {
                                    // Any errorCode other than 1 skips parsing. While loading the
                                    // index, it also sets state to 0 without firing the listener.
                                    if (useCache) {
                                        state = 0;
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Logger.error("ice_gather", "尝试加载围栏异常:" + e);
        }
    }

    /**
     * 读取本地参与计算的围栏
     *
     * @param cache 围栏文件内容
     */
    private void loadFences(String cache) {
        // Each array element must be an object whose fence field holds a Base64 box. Parsing stops
        // at the first entry that gives null, keeping the boxes added before it, and a non-object
        // element ends the loop through the caught exception.
        try {
            JSONArray fencesArray = new JSONArray(cache);
            for (int i = 0; i < fencesArray.length(); i++) {
                JSONObject obj = (JSONObject) fencesArray.get(i);
                String area = obj.optString("fence", "");
                //解析围栏
                FenceArea fence = FenceArea.parse(area);
                if (fence == null) {
                    return;
                }
                // Boxes are appended, so loading the same file twice adds each box twice.
                fences.add(fence);
            }
        } catch (Exception e) {
            Logger.error("ice_gather", "load fence error " + e);
        }
    }

    /**
     * Each index entry gives its box in g, the file md5 in md5, the download url in url and the
     * file name in c. Null entries and entries whose box fails to parse are skipped without
     * stopping the loop. Returns true unless the JSON parse or a cast throws.
     */
    private boolean parseRemoteFences(String cache) {
        try {
            JSONArray array = new JSONArray(cache);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    Object obj = array.opt(i);
                    if (obj == null) {
                        continue;
                    }
                    JSONObject jo = (JSONObject) obj;
                    FenceArea fence = FenceArea.parse(jo.optString("g", ""));
                    //解析围栏
                    if (fence == null) {
                        continue;
                    }
                    fence.md5 = jo.optString("md5");
                    fence.url = jo.optString("url");
                    fence.fileName = jo.optString("c");
                    remoteFences.add(fence);
                }
            }
            return true;
        } catch (Exception e) {
            Logger.logError(e);
            return false;
        }
    }
}
