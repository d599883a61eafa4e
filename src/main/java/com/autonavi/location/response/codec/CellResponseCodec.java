/*
 * Converts location responses to and from wire messages in three formats: XML text, JSON text and
 * a length-prefixed binary layout. encode picks a body builder by the response's DataFormat,
 * protocol version and success or failure. It may then encrypt the body with TripleDES or XXTEA,
 * using a key taken per protocol version from the shared CipherConfig, and may gzip the result.
 * decode does the reverse: it inflates cached bodies, hands off to decodeXml, decodeBinary or
 * decodeJson, and copies the message flags back onto the response. getInstance installs the config
 * on one shared singleton, so the config must be set before any XXTEA message is handled, and
 * computeBinSize must count exactly the bytes the binary writers emit.
 */
package com.autonavi.location.response.codec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.autonavi.location.service.ApiConverter;
import com.autonavi.a.a.a.decode.message.Message2;
import com.autonavi.a.a.a.decode.response.Response;
import com.autonavi.location.model.AlgorithmType;
import com.autonavi.location.model.DataFormat;
import com.autonavi.location.model.ErrorCode;
import com.autonavi.location.model.LocationType;
import com.autonavi.location.model.Poi;
import com.autonavi.location.model.PoiResult;
import com.autonavi.location.model.Position;
import com.autonavi.location.model.Road;
import com.autonavi.location.sdk.protocol.common.constant.ProtocolVersion;
import com.autonavi.location.sdk.protocol.common.constant.ResultCode;
import com.autonavi.cipher.engine.codec.BinaryUtil;
import com.autonavi.cipher.engine.codec.TextUtil;
import com.autonavi.cipher.engine.codec.TripleDesCipher;
import com.autonavi.cipher.engine.codec.XmlTagParser;
import com.autonavi.cipher.engine.codec.XxteaCipher;
import com.autonavi.cipher.engine.config.CipherConfig;
import com.autonavi.a.a.a.c.a.scanrecord.StatusFlags;
import com.autonavi.net.codec.ByteCodec;
import com.autonavi.net.config.GlobalConfig;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 响应编解码器。<br>
 * 用于在响应对象与消息串之间相互转换
 */
public class CellResponseCodec implements ApiConverter {
    /** 坐标格式化器 */
    final static DecimalFormat COORD_FORMAT = new DecimalFormat("#.#######");
    /** 解码配置 */
    private CipherConfig config;

    /**
     * 接口编码方法，转交给响应对象的编码实现
     * @param entity 响应对象
     * @return 返回消息对象
     */
    @Override
    public com.autonavi.net.response.CodeHolder encode(com.autonavi.net.response.Response entity) {
        // The cast binds this call to the overload taking the concrete Response type, so it does
        // not recurse. A Response of any other implementation fails here with a
        // ClassCastException.
        return encode((Response) entity);
    }

    /**
     * 获取解码配置
     * @return {@link CipherConfig}
     */
    public CipherConfig getConfig() {
        return config;
    }

    /**
     * 设置解码配置
     * @param config {@link CipherConfig}
     */
    public void setConfig(CipherConfig config) {
        this.config = config;
    }

    /**
     * 使用解码配置获取解码器单例
     * @param config 解码配置
     * @return 返回解码器
     */
    public static CellResponseCodec getInstance(CipherConfig config) {
        // Replaces the config on the one shared instance, so the most recent caller's config
        // applies to every holder of the codec.
        SingletonHolder.INSTANCE.setConfig(config);
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null format yields a message that carries only an error code and no data. Any format other
     * than XML and BIN, JSON included, falls through to encodeJson.
     */
    public  Message2 encode(Response response) {
        // 检查格式定义
        if (response.getFormat() == null) {
            Message2 message = new Message2();
            message.setCode(ResultCode.RES_ENC_FORMAT_TYPE_ERROR);
            return message;
        }

        // Each format encoder chooses its own success or failure layout, encrypts the body and
        // compresses it, and fills every message field.
        if (response.getFormat() == DataFormat.XML) {
            return encodeXml(response);
        } else if (response.getFormat() == DataFormat.BIN) {
            return encodeBinary(response);
        } else {
            return encodeJson(response);
        }
    }

    /**
     * Empty input or a missing format gives back a Response holding only an error result code. An
     * exception thrown while decoding becomes a fresh Response carrying RES_DEC_ERROR with the
     * exception as its cause.
     */
    public  Response decode(Message2 message) {
        // 检查消息内容
        byte[] rawData = message.getData();
        // Text alone is enough to go on, because decodeXml and decodeJson read message text in
        // preference to bytes.
        if ((rawData == null || rawData.length == 0)
                && message.getText() == null) {
            Response response = new Response();
            response.setResultCode(ResultCode.RES_DEC_OBJECT_EMPTY);
            return response;
        }

        // 检查格式定义
        DataFormat format = message.getFormat();
        if (format == null) {
            Response response = new Response();
            response.setResultCode(ResultCode.RES_DEC_FORMAT_TYPE_ERROR);
            return response;
        }

        // 执行消息解码
        Response response = null;
        try {
            // 首先执行消息体解压缩
            if (message.isCached()) {
                // The cached flag marks a gzip body. It is inflated first and stored back on the
                // message, because each format decoder reads message.getData() itself. If
                // inflation fails, the error is only printed and the original bytes reach the
                // decoder.
                try {
                    rawData = BinaryUtil.gzipDecompress(rawData);
                    message.setData(rawData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only the three known formats are decoded; each decoder returns a fresh Response
            // built only from the message.
            if (format == DataFormat.XML) {
                response = decodeXml(message);
            } else if (format == DataFormat.BIN) {
                response = decodeBinary(message);
            } else if (format == DataFormat.JSON) {
                response = decodeJson(message);
            }

            // Message flags map onto differently named response flags: encrypted to limited,
            // gzipped to legacy flag, cached to retry. The encoders copy them back the other way,
            // so a decoded response re-encodes with the same transport steps.
            if (response != null) {
                response.setLimited(message.isEncrypted());
                response.setLegacyFlag(message.isGzipped());
                response.setRetry(message.isCached());
            }
        } catch (Exception e) {
            Response respNew = new Response();
            respNew.setResultCode(ResultCode.RES_DEC_ERROR.withCause(e));
            return respNew;
        }

        // 消息解码成功，返回响应对象
        if (response.getResultCode() == null) {
            response.setResultCode(ResultCode.SUCCESS);
        }
        return response;
    }

    /**
     * 将响应对象表示为XML消息串
     * @param response 响应对象
     * @return 返回消息对象
     */
    public Message2 encodeXml(Response response) {
        // Works in two stages: it first picks the XML text by outcome, compressed flag and
        // protocol version, then turns that text into bytes by optional encryption and gzip. Both
        // the text and the bytes end up on the returned message.
        Message2 message = new Message2();
        String buffer;

        try {
            // A failed location uses a short failure layout. V30 and any other status, including
            // null, go to buildCellXml, because the comparisons never match null.
            if (LocationType.FAILUR == response.getLocateResult()) {
                if (response.isCompressed()) {
                    buffer = buildFailureXml(response);
                } else if (response.getStatus() == ProtocolVersion.V10) {
                    buffer = buildShortXml(response);
                } else if (response.getStatus() == ProtocolVersion.V20) {
                    buffer = buildShortXmlAlt(response);
                } else if (response.getStatus() == ProtocolVersion.V30) {
                    buffer = buildCellXml(response);
                } else {
                    buffer = buildCellXml(response);
                }
            } else {
                // Successful results pick a layout by protocol version. Anything other than V10,
                // V20 and V30, null included, goes to buildCellReqLatestXml, which dereferences
                // the status; a null status there throws into the catch below.
                if (response.isCompressed()) {
                    buffer = buildLocationDetailXml(response);
                } else if (response.getStatus() == ProtocolVersion.V10) {
                    buffer = buildCellReqV10Xml(response);
                } else if (response.getStatus() == ProtocolVersion.V20) {
                    buffer = buildCellReqV20Xml(response);
                } else if (response.getStatus() == ProtocolVersion.V30) {
                    buffer = buildCellReqV30Xml(response);
                } else {
                    buffer = buildCellReqLatestXml(response);
                }
            }
        } catch (Exception e) {
            // 发生异常的时候返回简短格式的消息
            message.setCode(ResultCode.RES_ENC_FAILED_AND_RETURN_DEFAULT_MSG.withCause(e));
            // The fallback repeats the failure-layout choice, so a failed success build still
            // yields failure XML, and the code set just above tells the caller the body was
            // substituted. An exception thrown here is not caught and leaves encodeXml.
            if (response.isCompressed()) {
                buffer = buildFailureXml(response);
            } else if (response.getStatus() == ProtocolVersion.V10) {
                buffer = buildShortXml(response);
            } else if (response.getStatus() == ProtocolVersion.V20) {
                buffer = buildShortXmlAlt(response);
            } else if (response.getStatus() == ProtocolVersion.V30) {
                buffer = buildCellXml(response);
            } else {
                buffer = buildCellXml(response);
            }
        }

        // 消息是否加密传输
        byte[] rawData;
        try {
            // The legacy flag selects the older scheme. For statuses up to V41, or null, the body
            // may be wrapped in a saps/sres envelope declared as GBK. Newer versions get the whole
            // body TripleDES-encrypted with no envelope.
            if (response.isLegacyFlag()) {
                if (response.getStatus() == null
                        || response.getStatus().getCode() <= ProtocolVersion.V41.getCode()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("<?xml version=\"1.0\" encoding=\"GBK\" ?>");
                    sb.append("<saps><sres>");
                    // For V30, one particular serial value or an empty serial encrypts with the
                    // config's decryptor object; any other serial uses the encryptor.
                    if (response.getStatus() == ProtocolVersion.V30) {
                        if ("UC_sdk_20131104".equals(response.getSerial())
                                || "".equals(response.getSerial())) {
                            sb.append(config.getDecryptor().encrypt(buffer));
                        } else {
                            sb.append(config.getEncryptor().encrypt(buffer));
                        }
                        sb.append("</sres></saps>");

                        rawData = sb.toString().getBytes(response.getCharset());
                    } else if (response.getToken() != null) {
                        sb.append(TripleDesCipher.desEncryptHex(response.getToken(), buffer));
                        sb.append("</sres></saps>");

                        rawData = sb.toString().getBytes(response.getCharset());
                    } else {
                        rawData = buffer.getBytes(response.getCharset());
                    }
                } else {
                    // 版本超过4.1时直接加密消息体
                    byte[] temp = TripleDesCipher.encrypt(buffer.getBytes(response.getCharset()));
                    rawData = temp;
                }
            } else {
                // Without the legacy flag, the limited flag selects XXTEA, keyed by the key-map
                // entry for the response's protocol version. If the entry is missing,
                // key.getBytes() throws and the catch below sends the plain text instead.
                if (response.isLimited()) {
                    String key = getConfig().getKeyMap().get(response.getStatus());
                    rawData = XxteaCipher.xxteaEncrypt(buffer.getBytes(response.getCharset()),
                            key.getBytes());
                } else {
                    rawData = buffer.getBytes(response.getCharset());
                }
            }

            // 是否写回的消息需要GZIP压缩
            if (response.isRetry()) {
                rawData = BinaryUtil.gzipCompress(rawData);
            }
        } catch (Exception e) {
            // 加密失败时返回未加密的消息
            if (message.getCode() == null) {
                message.setCode(ResultCode.RES_ENC_ENCRYPT_ERROR.withCause(e));
            }
            // These fallback bytes use the platform default charset, not the response charset.
            rawData = buffer.getBytes();
        }

        // 设置返回消息定义
        if (message.getCode() == null) {
            message.setCode(ResultCode.SUCCESS);
        }
        message.setData(rawData);
        message.setText(buffer);
        message.setStatus(response.getStatus());
        message.setFormat(response.getFormat());
        message.setEncrypted(response.isLimited());
        message.setGzipped(response.isLegacyFlag());
        message.setCached(response.isRetry());

        return message;
    }

    /**
     * 将响应对象表示为二进制消息码流<br>
     * 成功消息由于长度定义稍复杂,需要预先解析再计算总长度
     * @param response 响应对象
     * @return 返回消息对象
     */
    public Message2 encodeBinary(Response response) {
        // The buffer is sized exactly by computeBinSize before writing. Writing past the counted
        // size raises a BufferOverflowException, caught below. Counted bytes that are never
        // written stay zero at the end, because buffer.array() returns the whole backing array.
        Message2 message = new Message2();
        byte[] rawData;

        // 构造返回的消息包缓冲
        try {
            // 计算内容数据所需缓冲大小
            int bufferSize = computeBinSize(response);
            // 按照协议格式打包数据
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            // Failed results go to writeFailureBin. It writes the three-byte failure form, or a
            // success-shaped body for blacklist errors.
            if (LocationType.FAILUR == response.getLocateResult()) {
                rawData = writeFailureBin(response, buffer);
            } else {
                rawData = writeBinBody(response, buffer);
            }

            // 是否加密传输
            if (response.isLimited()) {
                String key = getConfig().getKeyMap().get(response.getStatus());
                rawData = XxteaCipher.xxteaEncrypt(rawData, key.getBytes());
            }

            // 是否写回的消息需要GZIP压缩
            if (response.isRetry()) {
                rawData = BinaryUtil.gzipCompress(rawData);
            }
            message.setCode(ResultCode.SUCCESS);
        } catch (Exception e) {
            // 出现异常则返回默认失败消息(固定为协议错误)
            ByteBuffer buffer = ByteBuffer.allocate(3);
            buffer.put((byte) 0);
            buffer.putShort(ErrorCode.PRO_WRONG.getCode());
            rawData = buffer.array();

            message.setCode(ResultCode.RES_ENC_FAILED_AND_RETURN_DEFAULT_MSG.withCause(e));
        }

        // 设置返回消息定义
        message.setData(rawData);
        message.setStatus(response.getStatus());
        message.setFormat(response.getFormat());
        message.setEncrypted(response.isLimited());
        message.setGzipped(response.isLegacyFlag());
        message.setCached(response.isRetry());

        // 返回消息定义
        return message;
    }

    /**
     * 将响应对象表示为JSON消息串
     * @param response 响应对象
     * @return 返回消息对象
     */
    public Message2 encodeJson(Response response) {
        // Builds JSON text, then applies TripleDES if the legacy flag is set, XXTEA if the limited
        // flag is set and gzip if the retry flag is set, in that order. decodeJson removes XXTEA
        // before TripleDES, the exact reverse.
        Message2 message = new Message2();
        String buffer;

        try {
            if (LocationType.FAILUR == response.getLocateResult()) {
                buffer = buildJsonFailure(response);
            } else {
                buffer = buildJsonBody(response);
            }
        } catch (Exception e) {
            // 发生异常的时候返回简短格式的消息
            message.setCode(ResultCode.RES_ENC_FAILED_AND_RETURN_DEFAULT_MSG.withCause(e));
            // If buildJsonFailure itself throws here, the exception leaves encodeJson.
            buffer = buildJsonFailure(response);
        }

        // 消息是否加密传输
        byte[] rawData;
        try {
            // Encoding uses the response charset. The plain-text fallback below uses the platform
            // default instead.
            rawData = buffer.getBytes(response.getCharset());

            if (response.isLegacyFlag()) {
                // 兼容格式加密
                rawData = TripleDesCipher.encrypt(rawData);
            }

            // A missing key-map entry makes key.getBytes() throw, which lands in the fallback that
            // sends unencrypted bytes.
            if (response.isLimited()) {
                // 使用XXTEA加密
                String key = getConfig().getKeyMap().get(response.getStatus());
                rawData = XxteaCipher.xxteaEncrypt(rawData, key.getBytes());
            }

            // 是否写回的消息需要GZIP压缩
            if (response.isRetry()) {
                rawData = BinaryUtil.gzipCompress(rawData);
            }
        } catch (Exception e) {
            // 加密失败时返回未加密的消息
            if (message.getCode() == null) {
                message.setCode(ResultCode.RES_ENC_ENCRYPT_ERROR.withCause(e));
            }
            rawData = buffer.getBytes();
        }

        // 设置返回消息定义
        if (message.getCode() == null) {
            message.setCode(ResultCode.SUCCESS);
        }
        message.setData(rawData);
        message.setText(buffer);
        message.setStatus(response.getStatus());
        message.setFormat(response.getFormat());
        message.setEncrypted(response.isLimited());
        message.setGzipped(response.isLegacyFlag());
        message.setCached(response.isRetry());

        return message;
    }

    /**
     * 构造失败消息体XML
     * @param response 响应对象
     * @return 返回消息体字符串
     */
    public static String buildFailureXml(Response response) {
        // Emits a fixed failure document under a location root: the serial echoed in src and the
        // FAILUR error code in rdesc. encodeXml uses it for responses with the compressed flag.
        final StringBuilder buf = new StringBuilder();
        buf.append("<?xml version=\"1.0\" encoding=\"").append(response.getCharset()).append("\" ?>");
        buf.append("<location>");
        buf.append("<src>").append(response.getSerial()).append("</src>");
        buf.append("<result>1</result>");
        buf.append("<rdesc>").append(ErrorCode.FAILUR.getCode()).append("</rdesc>");
        buf.append("</location>");
        return buf.toString();
    }

    /**
     * 构造简短的失败消息体XML
     * @param response 响应对象
     * @return 返回消息体字符串
     */
    public static String buildShortXml(Response response) {
        // Blacklisted responses, as decided by isBlackListed, get the network-location layout
        // built from pre-rendered fragments. All others get the basic error layout with no version
        // text.
        if (isBlackListed(response)) {
            return buildLocationXml(response);
        } else {
            return buildBasicXml("", response);
        }
    }

    /**
     * 构造简短的失败消息体XML
     * @param response 响应对象
     * @return 返回消息体字符串
     */
    public static String buildShortXmlAlt(Response response) {
        // encodeXml calls this for V20 and buildShortXml for V10; the two bodies are identical.
        if (isBlackListed(response)) {
            return buildLocationXml(response);
        } else {
            return buildBasicXml("", response);
        }
    }

    /**
     * 构造基本消息体XML
     * @param version 版本号
     * @param response 响应对象
     * @return 返回消息体字符串
     */
    private static String buildBasicXml(String version, Response response) {
        // A null locate result defaults to FAILUR and a null error code to PRO_WRONG, so the
        // retype and rdesc values are always filled.
        final StringBuilder buf = new StringBuilder();
        buf.append("<?xml version=\"1.0\" encoding=\"").append(response.getCharset()).append("")
                .append("<Cell_Req Ver=\"" + version + "\">")
                .append("<HDA Version=\"" + version + "\" SuccessCode=\"0\">")
                .append("").append((response.getLocateResult() == null ? LocationType.FAILUR
                        : response.getLocateResult()).getCode()).append("</retype>")
                .append("<result>1</result>")
                .append("<rdesc>").append((response.getErrorCode() == null ? ErrorCode.PRO_WRONG
                        : response.getErrorCode()).getCode()).append("</rdesc>")
                .append("</DRA></Cell_Req>");

        return buf.toString();
    }

    /**
     * 构造基站定位结果XML
     * @param response 响应对象
     * @return 返回消息体字符串
     */
    public static String buildCellXml(Response response) {
        // Blacklisted responses skip the error layout and are rendered as a network-location
        // document instead.
        if (isBlackListed(response)) {
            return buildLocationXml(response);
        }

        final StringBuilder buf = new StringBuilder();
        buf.append("<?xml version=\"1.0\" encoding=\"");
        buf.append(response.getCharset());
        buf.append("");
        buf.append("<Cell_Req Ver=\"");
        // A null, INVALID or UNKNOWN status is written as -1 in both version attributes. Otherwise
        // the status text is used, with .0 appended for the HDA attribute.
        buf.append(response.getStatus() == null
                || response.getStatus() == ProtocolVersion.INVALID
                || response.getStatus() == ProtocolVersion.UNKNOWN
                ? "-1" : response.getStatus().toString());
        buf.append("");
        buf.append("<HDA Version=\"");
        buf.append(response.getStatus() == null
                || response.getStatus() == ProtocolVersion.INVALID
                || response.getStatus() == ProtocolVersion.UNKNOWN
                ? "-1" : response.getStatus().toString());
        buf.append(".0\" SuccessCode=\"0\">");
        buf.append("");
        buf.append((response.getLocateResult() == null ? LocationType.FAILUR : response
                .getLocateResult()).getCode());
        buf.append("</retype>");
        buf.append("<result>1</result>");
        buf.append("<rdesc>");
        buf.append((response.getErrorCode() == null ? ErrorCode.PRO_WRONG :
                response.getErrorCode()).getCode());
        buf.append("</rdesc>");

        // Context blocks depend on version: ctx needs a status above V45, ctx1 above V47 and the
        // err flag above V46. Payloads are text-encoded by ByteCodec, and parseContextXml reads
        // these tags back. Unlike buildCellReqLatestXml, an empty non-null payload still produces
        // a tag here.
        byte[] ctx = response.getPayload();
        if (response.getStatus() != null
                && response.getStatus().getCode() > ProtocolVersion.V45.getCode()
                && ctx != null) {
            buf.append("<ctx>" + ByteCodec.getInstance().encode(ctx) + "</ctx>");
        }

        ctx = response.getRawPayload();
        if (response.getStatus() != null
                && response.getStatus().getCode() > ProtocolVersion.V47.getCode()
                && ctx != null) {
            buf.append("<ctx1>" + ByteCodec.getInstance().encode(ctx) + "</ctx1>");
        }

        if  (response.getStatus() != null
                && response.getStatus().getCode() > ProtocolVersion.V46.getCode()
                && response.isErrorFlag()) {
            buf.append("<err>1</err>");
        }
        buf.append("");

        // The nonce is split on asterisks. Only two-part or three-part values are rendered; any
        // other count adds nothing.
        final String nonce = response.getNonce();
        if (nonce != null && !"".equals(nonce)) {
            String[] arr = nonce.split("\\*");
            if (arr.length == 2) {
                buf.append("");
                buf.append(arr[0]);
                buf.append("");
                buf.append(arr[1]);
                buf.append("");
                buf.append("");
            } else if (arr.length == 3) {
                buf.append("");
                buf.append(arr[0]);
                buf.append("");
                buf.append(arr[1]);
                buf.append("");
                buf.append("");
                buf.append(arr[2]);
                buf.append("");
                buf.append("");
            }
        }

        buf.append("</Cell_Req>");
        return buf.toString();
    }

    /**
     * 构造网络定位结果XML
     * @param response 响应对象
     * @return 返回消息体字符串
     */
    public static String buildLocationXml(Response response) {
        // Renders a success document from XML fragments already stored on the response. The host
        // fragment is always appended. The path fragment needs the header's wifi flag and a cache
        // hit, and the query fragment needs the wifi flag.
        final StringBuilder buf = new StringBuilder();
        buf.append("<?xml version=\"1.0\" encoding=\"");
        buf.append(response.getCharset());
        buf.append("");
        buf.append("<Cell_Req Ver=\"");
        buf.append(response.getStatus() == null
                || response.getStatus() == ProtocolVersion.INVALID
                || response.getStatus() == ProtocolVersion.UNKNOWN
                ? "-1" : response.getStatus().toString());
        buf.append("");
        buf.append("<HDA Version=\"");
        buf.append(response.getStatus() == null
                || response.getStatus() == ProtocolVersion.INVALID
                || response.getStatus() == ProtocolVersion.UNKNOWN
                ? "-1" : response.getStatus().toString());
        buf.append(".0\" SuccessCode=\"1\">");
        buf.append("");

        // The coord tag appears only above V41: 0 when online, 1 otherwise. decodeXml reads any
        // value other than 1 as online.
        if (response.getStatus() != null
                && response.getStatus().getCode() > ProtocolVersion.V41.getCode()) {
            // 坐标标记
            if (response.isOnline()) {
                buf.append("<coord>0</coord>");
            } else {
                buf.append("<coord>1</coord>");
            }
        }

        buf.append("<retype>");
        buf.append("14");
        buf.append("</retype>");

        boolean validRgeo = false;
        if (response.getHeader() != null && response.getHeader().getWifiEnabled()) {
            validRgeo = true;
        }

        if (validRgeo && response.isCacheHit()) {
            buf.append(response.getPath());
        }
        buf.append(response.getHost());
        if (validRgeo) {
            buf.append(response.getQuery());
        }

        // 可选的Control段
        buf.append("").append(appendControlXml(response.getNonce())).append("");
        buf.append("</Cell_Req>"); // 根节点闭合

        return buf.toString();
    }

    /**
     * 构造网络定位详细结果XML
     * @param response 响应对象
     * @return 返回消息体字符串
     */
    public static String buildLocationDetailXml(Response response) {
        final StringBuilder buf = new StringBuilder();
        // Compressed-mode success layout under a location root. Codes need the wifi flag, service
        // info and a cache hit. The center record is always written. desc is written only when the
        // response is valid.
        PoiResult poiResult = response.getServiceInfo();
        buf.append("<?xml version=\"1.0\" encoding=\"");
        buf.append(response.getCharset());
        buf.append("");
        buf.append("<location>");
        buf.append("<src>");
        buf.append(response.getSerial());
        buf.append("</src>");

        // 添加省市区编码
        boolean validRgeo = false;
        if ((response.getHeader() != null
                && response.getHeader().getWifiEnabled()
                && poiResult != null)) {
            validRgeo = true;
        }

        if (validRgeo && response.isCacheHit()) {
            buf.append(appendCodes(poiResult, response.getLocateResult()));
        }

        // 构造中心坐标结果
        buf.append(appendCenxXml(response.getRecords()));
        if (response.isValid()) {
            // 追加描述信息
            buf.append(appendDescXml(poiResult, true));
        }

        buf.append("</location>");
        return buf.toString();
    }

    /**
     * 规范化指定来源请求的定位结果类型
     * @param response 响应对象
     */
    public static void normalizeSource(Response response) {
        // Applies only to one fixed serial. For that serial, SF_WIFI becomes WIFI, SF_CELL becomes
        // MIX, and any other result whose code is below 1 becomes WIFI. The response is changed in
        // place, so later encodings of it see the new result.
        if (!"AmapSS_v2.0".equals(response.getSerial())) {
            return;
        }

        // 细化定位结果
        if (LocationType.SF_WIFI == response.getLocateResult()) {
            response.setLocateResult(LocationType.WIFI);
        } else if (LocationType.SF_CELL == response.getLocateResult()){
            response.setLocateResult(LocationType.MIX);
        } else if (response.getLocateResult().getCode() < 1) {
            response.setLocateResult(LocationType.WIFI);
        }
    }

    /**
     * 构造POI列表相应的XML串
     * @param items POI列表
     * @return 返回字符串
     */
    private static String buildPoiListXml(ArrayList<Poi> items) {
        // A null list returns an empty string, while an empty list returns an empty poilist
        // element. Names are wrapped in CDATA. poixy is written as lon,lat, which parseCodesXml
        // splits back into lon first and lat second.
        StringBuilder buf = new StringBuilder();
        if (items == null) {
            return "";
        }

        /* 填充POI信息 */
        buf.append("<poilist>");
        for (Poi poi : items) {
            buf.append("");
            buf.append("<poiname>");
            buf.append("<![CDATA[");
            buf.append(poi.getName());
            buf.append("]]>");
            buf.append("</poiname>");
            buf.append("<poixy>");
            buf.append(poi.getLon());
            buf.append(",");
            buf.append(poi.getLat());
            buf.append("</poixy>");
            buf.append("<url>");
            buf.append(poi.getUrl());
            buf.append("</url>");
            buf.append("");
        }
        buf.append("</poilist>");

        return buf.toString();
    }

    /*
     * 老版本(1.0.0)消息体兼容接口
     */
    public static String buildCellReqV10Xml(Response response) {
        // Normalizing first means retype below is written from the adjusted result. The caller's
        // response keeps the change.
        final StringBuilder buf = new StringBuilder();
        // 规范化来源定位结果
        normalizeSource(response);

        buf.append("<?xml version=\"1.0\" encoding=\"");
        buf.append(response.getCharset());
        buf.append("");
        buf.append("<Cell_Req Ver=\"1.0.0\">");
        buf.append("<HDA Version=\"1.0.0\" SuccessCode=\"1\">");
        buf.append("");
        buf.append(response.getLocateResult().getCode());
        buf.append("</retype>");

        // validRgeo needs the header's wifi flag and non-null service info. Every
        // reverse-geocoding fragment below checks it.
        PoiResult poiResult = response.getServiceInfo();
        boolean validRgeo = false;
        if ((response.getHeader() != null
                && response.getHeader().getWifiEnabled()
                && poiResult != null)) {
            validRgeo = true;
        }

        if (validRgeo && response.isCacheHit()) {
            buf.append(appendCodes(poiResult, response.getLocateResult()));
        }

        // 构造中心坐标结果
        buf.append(appendCenxXml(response.getRecords()));
        // A response that is not valid but has a cache hit still reports its district as a bare
        // city tag. The POI list also needs the verified flag.
        if (validRgeo && poiResult != null) {
            if (response.isValid()) {
                // 追加描述信息
                buf.append(appendDescXml(poiResult, true));
            } else if (response.isCacheHit()) {
                buf.append("<city>");
                buf.append("<![CDATA[");
                buf.append(poiResult.getDistrict());
                buf.append("]]>");
                buf.append("</city>");
            }

            // 对POI列表是否有验证标记
            if (response.isVerified()) {
                buf.append(buildPoiListXml(poiResult.getItems()));
            }
        }

        buf.append("");
        buf.append("</Cell_Req>"); // 根节点闭合

        return buf.toString();
    }

    /*
     * 老版本(2.0.0)消息体接口。
     */
    public static String buildCellReqV20Xml(Response response) {
        // Unlike V10, there is no normalizeSource call. Verified POI names go inside the revergeo
        // block through appendRevergeoXml, not into a poilist.
        final StringBuilder buf = new StringBuilder();
        buf.append("<?xml version=\"1.0\" encoding=\"");
        buf.append(response.getCharset());
        buf.append("");
        buf.append("<Cell_Req Ver=\"2.0.0\">");
        buf.append("<HDA Version=\"2.0.0\" SuccessCode=\"1\">");
        buf.append("");
        buf.append(response.getLocateResult().getCode());
        buf.append("</retype>");

        // 添加省市区编码
        PoiResult poiResult = response.getServiceInfo();
        boolean validRgeo = false;
        if ((response.getHeader() != null
                && response.getHeader().getWifiEnabled()
                && poiResult != null)) {
            validRgeo = true;
        }

        if (validRgeo && response.isCacheHit()) {
            buf.append(appendCodes(poiResult, response.getLocateResult()));
        }

        buf.append(appendCenxXml(response.getRecords()));
        if (validRgeo) {
            if (response.isValid()) {
                buf.append(appendDescXml(poiResult, true));
                buf.append(appendRevergeoXml(response.isVerified(), poiResult));
            } else if (response.isCacheHit()){
                buf.append("<city>");
                buf.append("<![CDATA[");
                buf.append(poiResult.getDistrict());
                buf.append("]]>");
                buf.append("</city>");
            }
        }

        // 结束节点
        buf.append("");
        buf.append("</Cell_Req>"); // 根节点闭合

        return buf.toString();
    }

    /*
     * 老版本(3.0.0)消息体接口。
     */
    public static String buildCellReqV30Xml(Response response) {
        // The status text is written directly, so a null status throws here and encodeXml falls
        // back to a failure layout. The bare city tag is skipped for an empty district, and this
        // layout ends with the control section.
        final StringBuilder buf = new StringBuilder();
        buf.append("<?xml version=\"1.0\" encoding=\"");
        buf.append(response.getCharset());
        buf.append("");
        buf.append("<Cell_Req Ver=\"");
        buf.append(response.getStatus().toString());
        buf.append("");
        buf.append("<HDA Version=\"");
        buf.append(response.getStatus().toString());
        buf.append(".0\" SuccessCode=\"1\">");
        buf.append("");
        buf.append(response.getLocateResult().getCode());
        buf.append("</retype>");

        // 添加省市区编码
        PoiResult poiResult = response.getServiceInfo();
        boolean validRgeo = false;
        if ((response.getHeader() != null
                && response.getHeader().getWifiEnabled()
                && poiResult != null)) {
            validRgeo = true;
        }

        if (validRgeo && response.isCacheHit()) {
            buf.append(appendCodes(poiResult, response.getLocateResult()));
        }

        buf.append(appendCenxXml(response.getRecords()));
        if (validRgeo) {
            if (response.isValid()) {
                buf.append(appendDescXml(poiResult, true));
                buf.append(appendRevergeoXml(response.isVerified(), poiResult));
            } else if (response.isCacheHit() && !"".equals(poiResult.getDistrict())) {
                buf.append("<city>");
                buf.append("<![CDATA[");
                buf.append(poiResult.getDistrict());
                buf.append("]]>");
                buf.append("</city>");
            }
        }

        // 结束节点
        buf.append("");
        buf.append(appendControlXml(response.getNonce()));
        buf.append("</Cell_Req>"); // 根节点闭合

        return buf.toString();
    }

    /*
     * 最新版本消息体接口。
     */
    public static String buildCellReqLatestXml(Response response) {
        // The layout for every version after V30. Optional sections are gated by status code
        // thresholds, so the status and locate result must both be non-null.
        final StringBuilder buf = new StringBuilder();
        buf.append("<?xml version=\"1.0\" encoding=\"");
        buf.append(response.getCharset());
        buf.append("");
        buf.append("<Cell_Req Ver=\"");
        buf.append(response.getStatus().toString());
        buf.append("");
        buf.append("<HDA Version=\"");
        buf.append(response.getStatus().toString());
        buf.append(".0\" SuccessCode=\"1\">");
        buf.append("");

        // Above V41 the coord flag is written. For results in the MIX group, the subject string is
        // written as it stands as mcell.
        if (response.getStatus().getCode() > ProtocolVersion.V41.getCode()) {
            // 坐标标记
            if (response.isOnline()) {
                buf.append("<coord>0</coord>");
            } else {
                buf.append("<coord>1</coord>");
            }

            if (response.getSubject() != null && LocationType.MIX == response.getLocateResult().getGroup()) {
                buf.append("<mcell>").append(response.getSubject()).append("</mcell>");
            }
        }

        // retype is written after coord and mcell, so in this layout it follows the optional
        // header tags rather than preceding them.
        buf.append("<retype>");
        buf.append(response.getLocateResult().getCode());
        buf.append("</retype>");

        // 添加省市区编码
        PoiResult poiResult = response.getServiceInfo();
        boolean validRgeo = false;
        if ((response.getHeader() != null
                && response.getHeader().getWifiEnabled()
                && poiResult != null)) {
            validRgeo = true;
        }

        if (validRgeo && response.isCacheHit()) {
            buf.append(appendCodes(poiResult, response.getLocateResult()));
        }

        // 结果坐标信息
        List<Position> positions = response.getRecords();
        // 构造多个结果坐标串
        if (response.getMetrics().isMulti()) {
            buf.append(appendCensXml(positions));
        } else {
            buf.append(appendCenxXml(positions));
        }

        // Same rgeo rules as the V20 and V30 layouts: desc and revergeo when valid, otherwise a
        // bare city tag on a cache hit.
        if (validRgeo) {
            if (response.isValid()) {
                buf.append(appendDescXml(poiResult, true));
                buf.append(appendRevergeoXml(response.isVerified(), poiResult));
            } else if (response.isCacheHit()){
                buf.append("<city>");
                buf.append("<![CDATA[");
                buf.append(poiResult.getDistrict());
                buf.append("]]>");
                buf.append("</city>");
            }
        }

        // 上下文数据
        byte[] ctx = response.getPayload();
        if (response.getStatus().getCode() > ProtocolVersion.V45.getCode()
                && ctx != null && ctx.length > 0) {
            buf.append("<ctx>" + ByteCodec.getInstance().encode(ctx) + "</ctx>");
        }

        ctx = response.getRawPayload();
        if (response.getStatus().getCode() > ProtocolVersion.V47.getCode()
                && ctx != null && ctx.length > 0) {
            buf.append("<ctx1>" + ByteCodec.getInstance().encode(ctx) + "</ctx1>");
        }

        if  (response.getStatus().getCode() > ProtocolVersion.V46.getCode()
                && response.isErrorFlag()) {
            buf.append("<err>1</err>");
        }

        // 场景与子类型
        if (response.getStatus().getCode() > ProtocolVersion.V50.getCode()) {
            buf.append("<con_scenario>" + response.getCode() + "</con_scenario>");
            if (response.getProtocol() != null) {
                buf.append("<resubtype>" + response.getProtocol().getCode() + "</resubtype>");
            } else {
                buf.append("<resubtype>" + response.getProtocol() + "</resubtype>");
            }
        }

        // 结束节点
        buf.append("");

        // 可选的Control段
        buf.append(appendControlXml(response.getNonce()));

        // 可选的室内段
        if (response.getLocateResult() == LocationType.INDOOR) {
            if (response.getStatus().getCode() > ProtocolVersion.V50.getCode()) {
                if (TextUtil.isNotEmpty(response.getSignature())) {
                    buf.append("");
                    buf.append("<pid>").append(response.getSignature()).append("</pid>");
                    if (response.getSummary() != null) {
                        buf.append("").append(response.getSummary()).append("");
                    }
                    buf.append("");
                }
            } else {
                if (response.getSummary() != null && response.getSignature() != null) {
                    buf.append("");
                    buf.append("");
                    buf.append(response.getSummary());
                    buf.append("");
                    buf.append("<pid>");
                    buf.append(response.getSignature());
                    buf.append("</pid>");
                    buf.append("");
                }
            }
        } else if (response.getLocateResult() == LocationType.CELL
                && response.getProtocol() == AlgorithmType.PDR_SUBWAY) {
            if (response.getStatus().getCode() > ProtocolVersion.V51.getCode() && response.getSignature() != null) {
                buf.append("");
                buf.append("<pid>");
                buf.append(response.getSignature());
                buf.append("</pid>");
                buf.append("");
            }
        }

        // 追加UTC时间戳
        if (response.getStatus().getCode() > ProtocolVersion.V47.getCode()
                && response.getMetrics().isTimed()) {
            buf.append("<time>" + System.currentTimeMillis() / 1000 + "</time>");
        }

        buf.append("</Cell_Req>"); // 根节点闭合

        return buf.toString();
    }

    /*
     * 拼接省市区编码XML串
     */
    private static String appendCodes(PoiResult poiResult, LocationType lt) {
        // Null fields become empty strings, and a tag is emitted only for a non-empty value. The
        // province field feeds citycode and the summary feeds adcode, the same mapping
        // parseCodesXml reads back.
        if (poiResult == null) {
            return "";
        }

        final String emptyString = "";
        final StringBuilder buf = new StringBuilder();
        String province = poiResult.getProvince();
        String adcode = poiResult.getSummary();
        if (province == null) {
            province = emptyString;
        }
        if (adcode == null) {
            adcode = emptyString;
        }

        // CDMA经纬度定位时只取首段
        if (LocationType.CDMA_LNGLAT == lt) {
            String[] arrNew = adcode.split("");
            adcode = arrNew[0];
        }

        // The citycode tag comes before adcode; parsers look tags up by name, so the order is not
        // read back.
        if (!emptyString.equals(province) && province != null) {
            buf.append("<citycode>");
            buf.append(province);
            buf.append("</citycode>");
        }
        if (!emptyString.equals(adcode) && adcode != null) {
            buf.append("<adcode>");
            buf.append(adcode);
            buf.append("</adcode>");
        }

        return buf.toString();
    }

    /*
     * 拼接多圆XML串
     */
    private static String appendCensXml(List<Position> positions) {
        // Each record is written as lon,lat,radius with a trailing comma, and records are joined
        // by asterisks. Two records give 116.5,39.25,30,*116.0,39.0,40, and so on. parseCensXml
        // splits with limit -1, so "116.5,39.25,30," yields four fields and passes its check for
        // at least three.
        if (positions == null || positions.size() == 0) {
            return "";
        }

        final StringBuilder buf = new StringBuilder();
        buf.append("<cens>");

        boolean first = true;
        for (Position pos : positions) {
            if (first) {
                first = false;
            } else {
                buf.append("*");
            }
            // Raw double text is used here, not COORD_FORMAT, so cens values can carry more digits
            // than cenx and ceny.
            buf.append(pos.getLon());
            buf.append(",");
            buf.append(pos.getLat());
            buf.append(",");
            buf.append(pos.getRadius());
            buf.append(",");
        }
        buf.append("</cens>");

        return buf.toString();
    }

    /*
     * 拼接cenx, ceny, radius XML串
     */
    private static String appendCenxXml(List<Position> positions) {
        // Only the first record is used; with none, 0.0, 0.0 and radius 0 are written. Coordinates
        // pass through COORD_FORMAT, which keeps at most seven decimals and drops trailing zeros:
        // 116.39748123 becomes 116.3974812, and 39.9 stays 39.9.
        final StringBuilder buf = new StringBuilder();

        String ceny = "0.0";
        String cenx = "0.0";
        int radius = 0;
        if (positions != null && positions.size() > 0) {
            ceny = COORD_FORMAT.format(positions.get(0).getLat());
            cenx = COORD_FORMAT.format(positions.get(0).getLon());
            radius = positions.get(0).getRadius();
        }
        buf.append("<cenx>").append(cenx).append("</cenx>");
        buf.append("<ceny>").append(ceny).append("</ceny>");
        buf.append("<radius>").append(radius).append("</radius>");

        return buf.toString();
    }

    /*
     * 拼接URL描述信息XML串
     */
    private static String appendDescXml(PoiResult poiResult, boolean cdata) {
        // Returns nothing for a null result or an empty URL. The cdata flag decides whether the
        // URL is wrapped for raw text.
        if (poiResult == null) {
            return "";
        }

        if ("".equals(poiResult.getUrl())) {
            return "";
        }

        StringBuilder buf = new StringBuilder();
        buf.append("<desc>");
        if (cdata) {
            buf.append("<![CDATA[");
        }
        buf.append(poiResult.getUrl());
        if (cdata) {
            buf.append("]]>");
        }
        buf.append("</desc>");

        return buf.toString();
    }

    /*
     * 拼接逆地理描述信息XML串
     */
    private static String appendRevergeoXml(boolean verified, PoiResult poiResult) {
        // The whole block is skipped only when title, address and district are all empty strings
        // and there is no road name. The province and city tags are always present, empty when
        // missing; other tags appear only when non-empty. Mapping: title to country, address to
        // province, district to city, zip code to district, road name to road, level to street,
        // detail to number, tag to aoiname; parseCodesXml maps them back the same way.
        if (poiResult == null) {
            return "";
        }

        if ("".equals(poiResult.getTitle())
                && "".equals(poiResult.getAddress())
                && "".equals(poiResult.getDistrict())
                && (poiResult.getSubResult() == null
                || "".equals(poiResult.getSubResult().getName()))) {
            return "";
        }

        StringBuilder buf = new StringBuilder();
        buf.append("<revergeo>");
        if (!"".equals(poiResult.getTitle())) {
            buf.append("<country>");
            buf.append("<![CDATA[");
            buf.append(poiResult.getTitle());
            buf.append("]]>");
            buf.append("</country>");
        }

        // 省份
        if (poiResult.getAddress() != null && !"".equals(poiResult.getAddress())) {
            buf.append("<province>");
            buf.append("<![CDATA[");
            buf.append(poiResult.getAddress());
            buf.append("]]>");
            buf.append("</province>");
        } else {
            buf.append("<province></province>");
        }

        if (poiResult.getDistrict() != null && !"".equals(poiResult.getDistrict())) {
            buf.append("<city>");
            buf.append("<![CDATA[");
            buf.append(poiResult.getDistrict());
            buf.append("]]>");
            buf.append("</city>");
        } else {
            buf.append("<city></city>");
        }

        // 区县
        if (poiResult.getZipCode() != null && !"".equals(poiResult.getZipCode())) {
            buf.append("<district>");
            buf.append("<![CDATA[");
            buf.append(poiResult.getZipCode());
            buf.append("]]>");
            buf.append("</district>");
        }

        if (poiResult.getSubResult() != null && !"".equals(poiResult.getSubResult().getName())) {
            buf.append("<road>");
            buf.append("<![CDATA[");
            buf.append(poiResult.getSubResult().getName());
            buf.append("]]>");
            buf.append("</road>");
        }

        if (poiResult.getLevel() != null && !"".equals(poiResult.getLevel())) {
            buf.append("<street>");
            buf.append("<![CDATA[");
            buf.append(poiResult.getLevel());
            buf.append("]]>");
            buf.append("</street>");
        }

        // 门牌号信息
        if (poiResult.getDetail() != null && !"".equals(poiResult.getDetail())) {
            buf.append("<number>");
            buf.append("<![CDATA[");
            buf.append(poiResult.getDetail());
            buf.append("]]>");
            buf.append("</number>");
        }

        // AOI名称
        if (poiResult.getTag() != null && !"".equals(poiResult.getTag())) {
            buf.append("<aoiname>");
            buf.append("<![CDATA[");
            buf.append(poiResult.getTag());
            buf.append("]]>");
            buf.append("</aoiname>");
        }

        // POI信息列表
        if (verified) {
            // POI names are added only for verified responses, each as its own poiname tag inside
            // revergeo.
            ArrayList<Poi> arr = poiResult.getItems();
            if (arr != null) {
				/* 填充POI信息 */
                buf.append(appendPoiXml(arr, true));
            }
        }
        buf.append("</revergeo>");

        return buf.toString();
    }

    /*
     * 拼接Control段XML串
     */
    private static String appendControlXml(String nonce) {
        // Needs at least two asterisk-separated parts. A third part is emitted only when there are
        // exactly three; with four or more, only the first two are written.
        if (nonce == null) {
            return "";
        }
        String[] arr = nonce.split("\\*");
        if (arr.length < 2) {
            return "";
        }
        final StringBuilder buf = new StringBuilder();
        buf.append("");
        buf.append(arr[0]);
        buf.append("");
        buf.append(arr[1]);
        buf.append("");
        if (arr.length == 3) {
            buf.append("");
            buf.append(arr[2]);
            buf.append("");
        }
        buf.append("");
        return buf.toString();
    }

    /*
     * 拼接POI信息XML串
     */
    private static String appendPoiXml(ArrayList<Poi> arr, boolean cdata) {
        // Empty names are skipped, so the count of poiname tags can be lower than the list size.
        if (arr == null) {
            return "";
        }

        StringBuilder buf = new StringBuilder();
		/* 填充POI信息 */
        for (Poi poi : arr) {
            if (!"".equals(poi.getName())) {
                buf.append("<poiname>");
                if (cdata) {
                    buf.append("<![CDATA[");
                }
                buf.append(poi.getName());
                if (cdata) {
                    buf.append("]]>");
                }
                buf.append("</poiname>");
            }
        }

        return buf.toString();
    }

    /**
     * 添加JSON消息体
     * @param response 消息体构造响应
     * @return 返回体字符串
     */
    private static String buildJsonBody(Response response) {
        // Mirrors buildCellReqLatestXml as JSON, but several sections depend on header flags: the
        // version key on the bt flag, mcell on the cell flag, control on the mock flag and indoor
        // on the sensor flag. It dereferences the status and the locate result directly, so both
        // must be non-null.
        JSONObject json = new JSONObject();

        if (response.getHeader() != null 
                && response.getHeader().getBtEnabled()
                && response.getStatus() != null) {
            json.put("", response.getStatus().toString());
        }
        // code 1 marks success. decodeJson parses the full body only for 1 and reads rdesc only
        // for 0.
        json.put("code", "1");
        json.put("retype", Byte.toString(response.getLocateResult().getCode()));

        if (response.getStatus().getCode() > ProtocolVersion.V41.getCode()) {
            // 坐标标记
            if (response.isOnline()) {
                json.put("coord", "0");
            } else {
                json.put("coord", "1");
            }

            // Unlike the XML layout, mcell also needs the header's cell flag.
            if (response.getHeader() != null
                    && response.getHeader().getCellEnabled()
                    && response.getSubject() != null
                    && LocationType.MIX == response.getLocateResult().getGroup()) {
                json.put("mcell", response.getSubject());
            }
        }

        // 添加省市区编码
        PoiResult poiResult = response.getServiceInfo();
        boolean validRgeo = false;
        if ((response.getHeader() != null
                && response.getHeader().getWifiEnabled()
                && poiResult != null)) {
            validRgeo = true;
        }

        if (validRgeo && response.isCacheHit()) {
            appendCodesJson(poiResult, response.getLocateResult(), json);
        }

        // With the multi flag set, no location object is written at all, whereas the XML layout
        // writes cens.
        if (!response.getMetrics().isMulti()) {
            // 结果坐标信息
            appendLocationJson(response.getRecords(), json);
        }

        // Same rgeo rules as the XML layouts, expressed as desc and revergeo keys, or a city key
        // on a cache hit.
        if (validRgeo && poiResult != null) {
            if (response.isValid()) {
                appendDescJson(poiResult, json);
                appendRevergeoJson(response.isVerified(), poiResult, json);
            } else if (response.isCacheHit()){
                json.put("city", poiResult.getDistrict());
            }
        }

        // 可选的Control段
        if (response.getHeader() != null
                && response.getHeader().getMockEnabled()) {
            appendControlJson(response.getNonce(), json);
        }

        if (response.getHeader() != null
                && response.getHeader().getSensorEnabled()) {
            // The indoor object follows the XML version rules: above V50 a non-empty pid with an
            // optional summary, at V50 or below both required. A subway CELL result gets only pid,
            // and only above V51.
            if (response.getLocateResult() == LocationType.INDOOR) {
                if (response.getStatus().getCode() > ProtocolVersion.V50.getCode()) {
                    if (TextUtil.isNotEmpty(response.getSignature())) {
                        JSONObject subJson = new JSONObject();
                        subJson.put("pid", response.getSignature());
                        if (response.getSummary() != null) {
                            subJson.put("", response.getSummary());
                        }
                        json.put("indoor", subJson);
                    }
                } else {
                    if (response.getSummary() != null && response.getSignature() != null) {
                        JSONObject subJson = new JSONObject();
                        subJson.put("pid", response.getSignature());
                        subJson.put("", response.getSummary());
                        json.put("indoor", subJson);
                    }
                }
            } else if (response.getLocateResult() == LocationType.CELL
                    && response.getProtocol() == AlgorithmType.PDR_SUBWAY) {
                if (response.getStatus().getCode() > ProtocolVersion.V51.getCode()
                        && TextUtil.isNotEmpty(response.getSignature())) {
                    JSONObject subJson = new JSONObject();
                    subJson.put("pid", response.getSignature());
                    json.put("indoor", subJson);
                }
            }
        }

        // 上下文数据
        if (response.getStatus().getCode() > ProtocolVersion.V45.getCode()) {
            byte[] ctx = response.getPayload();
            if (ctx != null) {
                json.put("ctx", ByteCodec.getInstance().encode(ctx));
            }
        }

        // 上下文数据
        if (response.getStatus().getCode() > ProtocolVersion.V47.getCode()) {
            byte[] ctx = response.getRawPayload();
            if (ctx != null) {
                json.put("ctx1", ByteCodec.getInstance().encode(ctx));
            }
        }

        // 场景与子类型
        if (response.getStatus().getCode() > ProtocolVersion.V50.getCode()) {
            // resubtype is left out entirely when the protocol is null, while the XML writes the
            // text null.
            json.put("con_scenario", response.getCode());
            if (response.getProtocol() != null) {
                json.put("resubtype", Byte.toString(response.getProtocol().getCode()));
            }
        }

        return json.toString();
    }

    /*
     * 拼接省市区编码JSON串
     */
    private static void appendCodesJson(PoiResult poiResult, LocationType lt, JSONObject json) {
        // Same mapping as appendCodes: province to citycode and summary to adcode, each added only
        // when non-empty.
        if (poiResult == null) {
            return;
        }

        final String emptyString = "";
        String province = poiResult.getProvince();
        String adcode = poiResult.getSummary();
        if (province == null) {
            province = emptyString;
        }
        if (adcode == null) {
            adcode = emptyString;
        }

        // CDMA经纬度定位时只取首段
        if (LocationType.CDMA_LNGLAT == lt) {
            String[] arrNew = adcode.split("");
            adcode = arrNew[0];
        }

        if (!emptyString.equals(province) && province != null) {
            json.put("citycode", province);
        }
        if (!emptyString.equals(adcode) && adcode != null) {
            json.put("adcode", adcode);
        }
    }

    /*
     * 拼接cenx, ceny, radius JSON串
     */
    private static void appendLocationJson(List<Position> positions, JSONObject json) {
        // Writes raw doubles under a nested location object, without COORD_FORMAT rounding. With
        // no records the values are zeros. parseLocationJson reads the object back.
        double ceny = 0.0;
        double cenx = 0.0;
        int radius = 0;
        if (positions != null && positions.size() > 0) {
            ceny = positions.get(0).getLat();
            cenx = positions.get(0).getLon();
            radius = positions.get(0).getRadius();
        }

        JSONObject locJson = new JSONObject();
        locJson.put("cenx", cenx);
        locJson.put("ceny", ceny);
        locJson.put("radius", radius);
        json.put("location", locJson);
    }

    /*
     * 拼接URL描述信息JSON串
     */
    private static void appendDescJson(PoiResult poiResult, JSONObject json) {
        // Nothing is added for a null result or an empty URL, so decodeJson sees no desc and
        // leaves valid unset.
        if (poiResult == null) {
            return;
        }

        if ("".equals(poiResult.getUrl())) {
            return;
        }

        json.put("desc", poiResult.getUrl());
    }

    /*
     * 拼接逆地理描述信息JSON串
     */
    private static void appendRevergeoJson(boolean verified, PoiResult poiResult, JSONObject json) {
        // Returns without a revergeo key when title, address and district are all empty strings
        // and the sub-result is missing or has an empty name. Otherwise province and city keys are
        // always present, empty when missing.
        if (poiResult == null) {
            return;
        }

        if ("".equals(poiResult.getTitle())
                && "".equals(poiResult.getAddress())
                && "".equals(poiResult.getDistrict())) {
            if (poiResult.getSubResult() == null) {
                // 不再填充geo信息,直接返回
                return;
            } else if ("".equals(poiResult.getSubResult().getName())
                    || "".equals(poiResult.getSubResult().getName())) {
                // 不再填充geo信息,直接返回
                return;
            }
        }

        JSONObject revJson = new JSONObject();
        if (!"".equals(poiResult.getTitle())) {
            revJson.put("country", poiResult.getTitle());
        }
        // 省份
        if (poiResult.getAddress() != null && !"".equals(poiResult.getAddress())) {
            revJson.put("province", poiResult.getAddress());
        } else {
            revJson.put("province", "");
        }
        // 城市
        if (poiResult.getDistrict() != null && !"".equals(poiResult.getDistrict())) {
            revJson.put("city", poiResult.getDistrict());
        } else {
            revJson.put("city", "");
        }
        // 区县
        if (poiResult.getZipCode() != null && !"".equals(poiResult.getZipCode())) {
            revJson.put("district", poiResult.getZipCode());
        }
        // 道路
        if (poiResult.getSubResult() != null && !"".equals(poiResult.getSubResult().getName())) {
            revJson.put("road", poiResult.getSubResult().getName());
        }
        // 街道
        if (poiResult.getLevel() != null && !"".equals(poiResult.getLevel())) {
            revJson.put("street", poiResult.getLevel());
        }
        // 门牌号信息
        if (poiResult.getDetail() != null && !"".equals(poiResult.getDetail())) {
            revJson.put("number", poiResult.getDetail());
        }
        // AOI名称
        if (poiResult.getTag() != null && !"".equals(poiResult.getTag())) {
            revJson.put("aoiname", poiResult.getTag());
        }
        // POI信息列表
        if (verified) {
            ArrayList<Poi> arr = poiResult.getItems();
            if (arr != null) {
                // 填充POI信息
                appendPoiJson(arr, revJson);
            }
        }
        json.put("revergeo", revJson);
    }

    /*
     * 拼接POI信息JSON串
     */
    private static void appendPoiJson(ArrayList<Poi> arr, JSONObject json) {
        // Each put replaces the previous poiname, so the object ends up holding only the last
        // non-empty name in the list.
        if (arr == null) {
            return;
        }

        // 填充POI信息
        for (Poi poi : arr) {
            if (!"".equals(poi.getName())) {
                json.put("poiname", poi.getName());
            }
        }
    }

    /*
     * 将XML构造信息转码为JSON消息码流
     */
    private static String buildJsonLocation(Response response) {
        // Builds the JSON form of a blacklisted response by pulling values out of the stored XML
        // fragments (host, path, query) with TextUtil.extractTag. retype and code are fixed, and
        // coord follows the same V41 rule as the success body.
        JSONObject json = new JSONObject();
        json.put("",
                response.getStatus() == null
                        || response.getStatus() == ProtocolVersion.INVALID
                        || response.getStatus() == ProtocolVersion.UNKNOWN
                        ? "-1" : response.getStatus().toString());
        json.put("code", "1");
        json.put("retype", "1");

        if (response.getStatus() != null
                && response.getStatus().getCode() > ProtocolVersion.V41.getCode()) {
            // 坐标标记
            if (response.isOnline()) {
                json.put("coord", "0");
            } else {
                json.put("coord", "1");
            }
        }

        // The wifi flag alone decides here, with no check on service info, because the data comes
        // from the fragments rather than from PoiResult.
        boolean validRgeo = false;
        if (response.getHeader() != null
                && response.getHeader().getWifiEnabled()) {
            validRgeo = true;
        }

        // 添加省市区编码
        if (validRgeo && response.isCacheHit()) {
            json.put("citycode", TextUtil.extractTag(response.getPath(), "citycode"));
            json.put("adcode", TextUtil.extractTag(response.getPath(), "adcode"));
        }

        // 构造中心坐标
        JSONObject locJson = new JSONObject();
        locJson.put("cenx", TextUtil.extractTag(response.getHost(), "cenx"));
        locJson.put("ceny", TextUtil.extractTag(response.getHost(), "ceny"));
        locJson.put("radius", TextUtil.extractTag(response.getHost(), "radius"));
        json.put("location", locJson);

        // 解出描述信息
        if (validRgeo) {
            // Each extracted value loses 9 leading and 3 trailing characters, the lengths of the
            // CDATA opening and closing markers. So <![CDATA[Main St]]> becomes Main St. Any of
            // these tags without such a wrapper makes substring throw.
            String desc = TextUtil.extractTag(response.getQuery(), "desc");
            json.put("desc", desc.substring(9, desc.length() - 3));

            JSONObject revJson = new JSONObject();
            // 国家
            String country = TextUtil.extractTag(response.getQuery(), "country");
            revJson.put("country", country.substring(9, country.length() - 3));
            // 省份
            String province = TextUtil.extractTag(response.getQuery(), "province");
            revJson.put("province", province.substring(9, province.length() - 3));
            // 城市
            String city = TextUtil.extractTag(response.getQuery(), "city");
            revJson.put("city", city.substring(9, city.length() - 3));
            // 区县
            String district = TextUtil.extractTag(response.getQuery(), "district");
            revJson.put("district", district.substring(9, district.length() - 3));
            // 道路
            String road = TextUtil.extractTag(response.getQuery(), "road");
            revJson.put("road", road.substring(9, road.length() - 3));
            // 街道
            String street = TextUtil.extractTag(response.getQuery(), "street");
            revJson.put("street", street.substring(9, street.length() - 3));
            // POI名称
            String poiname = TextUtil.extractTag(response.getQuery(), "poiname");
            revJson.put("poiname", poiname.substring(9, poiname.length() - 3));
            json.put("revergeo", revJson);
        }

        // 可选的Control段
        appendControlJson(response.getNonce(), json);
        return json.toString();
    }

    /*
     * 拼接可选的Control段JSON串
     */
    private static void appendControlJson(String nonce, JSONObject json) {
        // Adds no control object for a null nonce or one with fewer than two asterisk-separated
        // parts.
        if (nonce == null) {
            return;
        }
        String[] arr = nonce.split("\\*");
        if (arr.length < 2) {
            return;
        }
        JSONObject ctrlJson = new JSONObject();
        ctrlJson.put("", arr[0]);
        ctrlJson.put("", arr[1]);
        ctrlJson.put("", "1");
        if (arr.length == 3) {
            ctrlJson.put("", arr[2]);
        }
        json.put("control", ctrlJson);
    }

    /*
     * 构造失败的JSON消息串
     */
    private static String buildJsonFailure(Response response) {
        // A failure that is not a blacklist carries code 0, the FAILUR retype, rdesc holding the
        // error code (PRO_WRONG when null) and the version-gated ctx fields. decodeJson reads
        // rdesc only when code is 0.
        if (isBlackListed(response)) {
            return buildJsonLocation(response);
        } else {
            JSONObject json = new JSONObject();
            json.put("retype", Byte.toString(LocationType.FAILUR.getCode()));
            json.put("",
                    response.getStatus() == null
                            || response.getStatus() == ProtocolVersion.INVALID
                            || response.getStatus() == ProtocolVersion.UNKNOWN
                            ? "-1" : response.getStatus().toString());
            json.put("code", "0");
            json.put("rdesc", Short.toString((response.getErrorCode() == null ? ErrorCode.PRO_WRONG :
                    response.getErrorCode()).getCode()));

            byte[] ctx = response.getPayload();
            if (response.getStatus() != null
                    && response.getStatus().getCode() > ProtocolVersion.V45.getCode()
                    && ctx != null) {
                json.put("ctx", ByteCodec.getInstance().encode(ctx));
            }

            ctx = response.getRawPayload();
            if (response.getStatus() != null
                    && response.getStatus().getCode() > ProtocolVersion.V47.getCode()
                    && ctx != null) {
                json.put("ctx1", ByteCodec.getInstance().encode(ctx));
            }

            return json.toString();
        }
    }

    /**
     * 写入成功消息定位信息到缓存
     * @param positions 位置列表
     * @param buffer 数据缓存
     */
    private static void writeLocationBin(List<Position> positions, ByteBuffer buffer) {
        // Writes 10 bytes: longitude and latitude, each scaled by 1E6 and truncated to int, then
        // the radius as a short. For example lon 116.5 becomes 116500000 and lat 39.25 becomes
        // 39250000. A radius above 32767 wraps when cast, so 40000 is written as -25536.
        double lat = 0.0;
        double lon = 0.0;
        int radius = 0;
        if (positions != null && positions.size() > 0) {
            lat = positions.get(0).getLat();
            lon = positions.get(0).getLon();
            radius = positions.get(0).getRadius();
        }

        buffer.putInt(Double.valueOf(lon * 1E6).intValue());
        buffer.putInt(Double.valueOf(lat * 1E6).intValue());
        buffer.putShort((short) radius);
    }

    /**
     * 写入逆地理信息到缓存
     * @param response 数据对象
     * @param buffer 数据缓存
     */
    private static void writeRgeoBin(Response response, ByteBuffer buffer) {
        // Writes a presence byte. When present, ten UTF-8 strings follow, each preceded by a
        // one-byte length, in this order: title, address, district, zip code, road name, detail,
        // first POI name, tag, summary, province. A null field writes a zero length. parseRgeoBin
        // reads them in the same order, and the level field has no slot.
        boolean validRgeo = false;
        if (response.getHeader() != null
                && response.getHeader().getWifiEnabled()
                && response.getServiceInfo() != null) {
            validRgeo = true;
        }

        if (validRgeo && response.getServiceInfo() != null) {
            buffer.put((byte) 1);
            PoiResult result = response.getServiceInfo();

            try {
                // 国家
                if (result.getTitle() == null) {
                    buffer.put((byte) 0);
                } else {
                    buffer.put((byte) result.getTitle().getBytes("UTF-8").length);
                    buffer.put(result.getTitle().getBytes("UTF-8"));
                }

                // 省份
                if (result.getAddress() == null) {
                    buffer.put((byte) 0);
                } else {
                    buffer.put((byte) result.getAddress().getBytes("UTF-8").length);
                    buffer.put(result.getAddress().getBytes("UTF-8"));
                }

                // 城市
                if (result.getDistrict() == null) {
                    buffer.put((byte) 0);
                } else {
                    buffer.put((byte) result.getDistrict().getBytes("UTF-8").length);
                    buffer.put(result.getDistrict().getBytes("UTF-8"));
                }

                // 区县
                if (result.getZipCode() == null) {
                    buffer.put((byte) 0);
                } else {
                    buffer.put((byte) result.getZipCode().getBytes("UTF-8").length);
                    buffer.put(result.getZipCode().getBytes("UTF-8"));
                }

                // 道路
                if (result.getSubResult() == null) {
                    buffer.put((byte) 0);
                } else {
                    buffer.put((byte) result.getSubResult().getName().getBytes("UTF-8").length);
                    buffer.put(result.getSubResult().getName().getBytes("UTF-8"));
                }

                // 门牌号信息
                if (result.getDetail() == null) {
                    buffer.put((byte) 0);
                } else {
                    buffer.put((byte) result.getDetail().getBytes("UTF-8").length);
                    buffer.put(result.getDetail().getBytes("UTF-8"));
                }

                // 附近POI名称
                if (result.getItems() == null || result.getItems().size() == 0) {
                    buffer.put((byte) 0);
                } else {
                    buffer.put((byte) result.getItems().get(0).getName().getBytes("UTF-8").length);
                    buffer.put(result.getItems().get(0).getName().getBytes("UTF-8"));
                }

                // AOI名称
                if (result.getTag() == null) {
                    buffer.put((byte) 0);
                } else {
                    buffer.put((byte) result.getTag().getBytes("UTF-8").length);
                    buffer.put(result.getTag().getBytes("UTF-8"));
                }

                // 区域编码
                if (result.getSummary() == null) {
                    buffer.put((byte) 0);
                } else {
                    buffer.put((byte) result.getSummary().getBytes("UTF-8").length);
                    buffer.put(result.getSummary().getBytes("UTF-8"));
                }

                // 城市编码
                if (result.getProvince() == null) {
                    buffer.put((byte) 0);
                } else {
                    buffer.put((byte) result.getProvince().getBytes("UTF-8").length);
                    buffer.put(result.getProvince().getBytes("UTF-8"));
                }
            } catch (Exception e) {
            }
        } else {
            buffer.put((byte) 0);
        }
    }

    /**
     * 根据响应对象构造二进制内容
     * @param response 响应对象
     * @return 返回编码结果
     */
    private static byte[] writeBinBody(Response response, ByteBuffer buffer) {
        // 成功标记
        buffer.put((byte) 1);

        // 写入定位结果信息
        List<Position> positions = response.getRecords();
        // Success layout in order: status byte 1, the 10-byte location, coord, retype, rgeo
        // section, version, main cell, indoor, control and timestamp, then ctx, ctx1 and scenario
        // fields gated by version. parseBinaryBody reads the same order, and computeBinSize must
        // count each piece.
        writeLocationBin(positions, buffer);

        // Coord
        if (response.isOnline()) {
            // coord is 0 when online and 1 otherwise. parseBinaryBody changes the online flag only
            // on a 1.
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
        }

        // Retype
        buffer.put(response.getLocateResult().getCode());

        // Rgeo Section
        writeRgeoBin(response, buffer);

        // Version
        boolean btEnable = false;
        // The version section is the status text as bytes with a one-byte length when the bt flag
        // is set, and a single 0 byte otherwise. A body version overrides the message status in
        // parseBinaryBody.
        if (response.getHeader() != null && response.getHeader().getBtEnabled()) {
            btEnable = true;
        }

        if (btEnable && response.getStatus() != null) {
            final byte[] arr = response.getStatus().toString().getBytes();
            buffer.put((byte) arr.length);
            buffer.put(arr);
        } else {
            buffer.put((byte) 0);
        }

        // 表示混合定位中的主基站
        if (response.getHeader() != null
                && response.getHeader().getCellEnabled()
                && response.getSubject() != null
                && LocationType.MIX == response.getLocateResult().getGroup()) {
            // 包含混合定位中的主基站
            buffer.put((byte) 1);

            // The subject must read lat,lng,radius, as parseCellBin produces it. The first two
            // parts are scaled by 1E6 to ints and the third parsed as a short: 39.5,116.25,120
            // writes 39500000, 116250000 and 120, 10 bytes after the flag.
            String[] arr = response.getSubject().split(",");
            buffer.putInt(Double.valueOf(Double.parseDouble(arr[0]) * 1E6).intValue());
            buffer.putInt(Double.valueOf(Double.parseDouble(arr[1]) * 1E6).intValue());

            buffer.putShort(Short.parseShort(arr[2]));
        } else {
            // 无效的主基站结构体
            buffer.put((byte) 0);
        }

        // 写入室内段
        boolean indoorEnabled = false;
        if (response.getHeader() != null && response.getHeader().getSensorEnabled()) {
            indoorEnabled = true;
        }

        // Above V50 the signature must be non-empty and a null summary is written as a zero
        // length. At V50 or below, both must be non-null. Each string carries a one-byte length
        // and uses the platform default charset.
        if (indoorEnabled) {
            // 版本差异处理
            if (response.getStatus().getCode() > ProtocolVersion.V50.getCode()) {
                if (TextUtil.isNotEmpty(response.getSignature())) {
                    buffer.put((byte) 1);
                    buffer.put((byte) response.getSignature().getBytes().length);
                    buffer.put(response.getSignature().getBytes());
                    if (response.getSummary() != null) {
                        buffer.put((byte) response.getSummary().getBytes().length);
                        buffer.put(response.getSummary().getBytes());
                    } else {
                        buffer.put((byte) 0);
                    }
                } else {
                    buffer.put((byte) 0);
                }
            } else {
                if (response.getSignature() != null && response.getSummary() != null) {
                    buffer.put((byte) 1);
                    buffer.put((byte) response.getSignature().getBytes().length);
                    buffer.put(response.getSignature().getBytes());
                    buffer.put((byte) response.getSummary().getBytes().length);
                    buffer.put(response.getSummary().getBytes());
                } else {
                    buffer.put((byte) 0);
                }
            }
        } else {
            // INDOOR段为空
            buffer.put((byte) 0);
        }

        // Control段
        boolean mockEnabled = false;
        if (response.getHeader() != null && response.getHeader().getMockEnabled()) {
            mockEnabled = true;
        }

        // The nonce must start with two asterisk-separated numbers: the first parsed as a byte,
        // the second as an int. So 3*1200 writes 3 and then 1200, followed by a fixed byte 1. Any
        // third part is dropped. parseControlBin rebuilds the nonce as byte*int.
        if (mockEnabled && response.getNonce() != null) {
            // 包含Control段
            buffer.put((byte) 1);

            final String[] arr = response.getNonce().split("\\*");
            buffer.put(Byte.parseByte(arr[0]));
            buffer.putInt(Integer.parseInt(arr[1]));

            buffer.put((byte) 1);
        } else {
            // Control段为空
            buffer.put((byte) 0);
        }

        // UTC时间戳
        if (response.getHeader() != null && response.getHeader().getGpsEnabled()) {
            // The binary timestamp is in milliseconds, while the XML uses seconds. parseBinaryBody
            // skips the value and only sets the gps flag.
            buffer.put((byte) 1);
            buffer.putLong(System.currentTimeMillis());
        } else {
            buffer.put((byte) 0);
        }

        // 上下文串(版本高于4.5时包括该字段)
        if (response.getStatus().getCode() > ProtocolVersion.V45.getCode()) {
            byte[] ctx = response.getPayload();
            buffer.putShort((short) (ctx == null ? 0 : ctx.length));
            if (ctx != null && ctx.length > 0) {
                buffer.put(ctx);
            }
        }

        // 上下文串(版本高于4.7时包括该字段)
        if (response.getStatus().getCode() > ProtocolVersion.V47.getCode()) {
            byte[] ctx = response.getRawPayload();
            buffer.putShort((short) (ctx == null ? 0 : ctx.length));
            if (ctx != null && ctx.length > 0) {
                buffer.put(ctx);
            }
        }

        // Above V50 the scenario code takes 2 bytes and the subtype 1 byte, 0 when null. These are
        // the 3 bytes computeBinSize adds for this range.
        if (response.getStatus().getCode() > ProtocolVersion.V50.getCode()) {
            // 写入场景代码
            buffer.putShort(response.getCode());

            // 写入子类型
            if (response.getProtocol() != null) {
                buffer.put(response.getProtocol().getCode());
            } else {
                buffer.put((byte) 0);
            }
        }

        // 写回总内容数据
        return buffer.array();
    }

    /**
     * 根据响应对象构造二进制内容
     * @param response 响应对象
     * @return 编码结果
     */
    private static byte[] writeFailureBin(Response response, ByteBuffer buffer) {
        // A failure that is not a blacklist is a 0 byte followed by the error code as a short, the
        // 3 bytes computeBinSize reserves. Blacklist failures become a success-shaped body built
        // from the XML fragments.
        if (isBlackListed(response)) {
            // 构造总内容数据
            return writeSuccessBin(response, buffer);
        } else {
            buffer.put((byte) 0);
            buffer.putShort(response.getErrorCode().getCode());
            // 写回总内容数据
            return buffer.array();
        }
    }

    /**
     * 根据响应对象构造二进制内容
     * @param response 响应对象
     * @return 编码结果
     */
    private static byte[] writeSuccessBin(Response response, ByteBuffer buffer) {
        // The first body built here is stored in the static GlobalConfig.buffer and returned for
        // every later blacklisted response, whatever its contents. computeFailureSize caches its
        // size in the same way.
        if (GlobalConfig.buffer != null) {
            return GlobalConfig.buffer;
        }

        // 成功标记
        buffer.put((byte) 1);

        // 写入定位结果信息
        buffer.putInt(Double.valueOf(Double.parseDouble(TextUtil.extractTag(response.getHost(), "cenx")) * 1E6).intValue());
        // Together with the cenx write above, the host fragment's ceny and radius tags give the
        // same 10-byte lon, lat, radius block as writeLocationBin. A radius that does not parse as
        // a short throws.
        buffer.putInt(Double.valueOf(Double.parseDouble(TextUtil.extractTag(response.getHost(), "ceny")) * 1E6).intValue());
        buffer.putShort(Short.parseShort(TextUtil.extractTag(response.getHost(), "radius")));

        // Coord
        if (response.isOnline()) {
            // coord follows the same 0-online, 1-offline rule as writeBinBody.
            buffer.put((byte) 0);
        } else {
            buffer.put((byte) 1);
        }

        // Retype
        buffer.put(Byte.parseByte("1"));

        // Rgeo Section
        buffer.put((byte) 1);
        // The rgeo values come from the query fragment, with the 9-character CDATA opening and
        // 3-character closing trimmed. adcode and citycode come from the path fragment untrimmed,
        // matching the summary-then-province order of writeRgeoBin.
        try {
            String country = TextUtil.extractTag(response.getQuery(), "country");
            buffer.put((byte) country.substring(9, country.length() - 3).getBytes("UTF-8").length);
            buffer.put(country.substring(9, country.length() - 3).getBytes("UTF-8"));

            String province = TextUtil.extractTag(response.getQuery(), "province");
            buffer.put((byte) province.substring(9, province.length() - 3).getBytes("UTF-8").length);
            buffer.put(province.substring(9, province.length() - 3).getBytes("UTF-8"));

            String city = TextUtil.extractTag(response.getQuery(), "city");
            buffer.put((byte) city.substring(9, city.length() - 3).getBytes("UTF-8").length);
            buffer.put(city.substring(9, city.length() - 3).getBytes("UTF-8"));

            String district = TextUtil.extractTag(response.getQuery(), "district");
            buffer.put((byte) district.substring(9, district.length() - 3).getBytes("UTF-8").length);
            buffer.put(district.substring(9, district.length() - 3).getBytes("UTF-8"));

            String road = TextUtil.extractTag(response.getQuery(), "road");
            buffer.put((byte) road.substring(9, road.length() - 3).getBytes("UTF-8").length);
            buffer.put(road.substring(9, road.length() - 3).getBytes("UTF-8"));

            buffer.put((byte) "".getBytes("UTF-8").length);
            buffer.put("".getBytes("UTF-8"));

            String poiname = TextUtil.extractTag(response.getQuery(), "poiname");
            buffer.put((byte) poiname.substring(9, poiname.length() - 3).getBytes("UTF-8").length);
            buffer.put(poiname.substring(9, poiname.length() - 3).getBytes("UTF-8"));

            // The tag slot is written as a zero length, so parseRgeoBin reads an empty AOI name.
            buffer.put((byte) 0);

            String adcode = TextUtil.extractTag(response.getPath(), "adcode");
            buffer.put((byte) adcode.getBytes("UTF-8").length);
            buffer.put(adcode.getBytes("UTF-8"));
            String citycode = TextUtil.extractTag(response.getPath(), "citycode");
            buffer.put((byte) citycode.getBytes("UTF-8").length);
            buffer.put(citycode.getBytes("UTF-8"));
        } catch (Exception e) {
            // do nothing
        }

        // Version
        boolean btEnable = false;
        // Version, main cell and timestamp sections follow the same rules as writeBinBody.
        if (response.getHeader() != null && response.getHeader().getBtEnabled()) {
            btEnable = true;
        }

        if (btEnable && response.getStatus() != null) {
            final byte[] vget = response.getStatus().toString().getBytes();
            buffer.put((byte) vget.length);
            buffer.put(vget);
        } else {
            buffer.put((byte) 0);
        }

        // 表示混合定位中的主基站
        if (response.getHeader() != null
                && response.getHeader().getCellEnabled()
                && response.getSubject() != null
                && LocationType.MIX == response.getLocateResult().getGroup()) {
            // 包含混合定位中的主基站
            buffer.put((byte) 1);

            String[] arr = response.getSubject().split(",");
            buffer.putInt(Double.valueOf(Double.parseDouble(arr[0]) * 1E6).intValue());
            buffer.putInt(Double.valueOf(Double.parseDouble(arr[1]) * 1E6).intValue());

            buffer.putShort(Short.parseShort(arr[2]));
        } else {
            // 无效的主基站结构体
            buffer.put((byte) 0);
        }

        // 写入室内段
        boolean apsEnable = response.getHeader() != null
                && response.getHeader().getSensorEnabled()
                && response.getSignature() != null
                && response.getSummary() != null;
        // Unlike writeBinBody, the indoor section here needs the sensor flag plus a non-null
        // signature and summary, with no split by version.
        if (apsEnable) {
            buffer.put((byte) 1);
            buffer.put((byte) response.getSignature().getBytes().length);
            buffer.put(response.getSignature().getBytes());
            buffer.put((byte) response.getSummary().getBytes().length);
            buffer.put(response.getSummary().getBytes());
        } else {
            // 室内段为空
            buffer.put((byte) 0);
        }

        // Control段
        boolean mockEnabled = false;
        if (response.getHeader() != null && response.getHeader().getMockEnabled()) {
            mockEnabled = true;
        }

        if (mockEnabled && response.getNonce() != null) {
            // 包含Control段
            buffer.put((byte) 1);

            final String[] arr = "".split("\\*");
            buffer.put(Byte.parseByte(arr[0]));
            buffer.putInt(Integer.parseInt(arr[1]));

            buffer.put((byte) 1);
        } else {
            // Control段为空
            buffer.put((byte) 0);
        }

        // UTC时间戳
        if (response.getHeader() != null && response.getHeader().getGpsEnabled()) {
            buffer.put((byte) 1);
            buffer.putLong(System.currentTimeMillis());
        } else {
            buffer.put((byte) 0);
        }

        // Two zero-length context prefixes are appended for status codes above 4.5 and 4.7, giving
        // empty ctx and ctx1 sections.
        float version = response.getStatus().getCode();
        if (version > 4.5F) {
            buffer.putShort((short) 0);
        }

        if (version > 4.7F) {
            buffer.putShort((short) 0);
        }

        // 缓存对象
        GlobalConfig.buffer = buffer.array();

        // 返回总内容数据
        return buffer.array();
    }

    /**
     * 计算编码缓冲大小
     * @param response 响应对象
     * @return 返回大小
     */
    private static int computeBinSize(Response response) {
        // Must count exactly the bytes the matching writer emits. For a success at V45 or below
        // with every header flag off: 1 status + 12 (location, coord, retype) + 1 rgeo flag + 1
        // version + 1 main cell + 1 indoor + 1 control + 1 timestamp = 19 bytes.
        if (LocationType.FAILUR == response.getLocateResult()) {
            if (isBlackListed(response)) {
                return computeFailureSize(response);
            } else {
                // The three bytes are the status byte and the error-code short written by
                // writeFailureBin.
                return 3; // Success和ErrorCode
            }
        }

        int bufferSize = 0;
        // Each context block costs a 2-byte length plus its bytes. Above V47, a 5-byte payload and
        // a null raw payload add (2 + 5) + 2 = 9.
        if (response.getStatus().getCode() > ProtocolVersion.V45.getCode()) {
            byte[] ctx = response.getPayload();
            bufferSize += (2 + (ctx != null && ctx.length > 0 ? ctx.length : 0));
        }

        if (response.getStatus().getCode() > ProtocolVersion.V47.getCode()) {
            byte[] ctx = response.getRawPayload();
            bufferSize += (2 + (ctx != null && ctx.length > 0 ? ctx.length : 0));
        }

        if (response.getStatus().getCode() > ProtocolVersion.V50.getCode()) {
            // 场景模式业务字段: short, subtype:Byte
            bufferSize += 3;
        }

        // 成功标记的Byte字段
        bufferSize += 1;
        // 位置信息、Coord与Retype的固定大小,即12个字节
        bufferSize += 12;

        // Rgeo基础组成
        bufferSize += 1; // Rgeo标记字段
        boolean validRgeo = false;
        if (response.getHeader() != null
                && response.getHeader().getWifiEnabled()
                && response.getServiceInfo() != null) {
            validRgeo = true;
        }

        // Each rgeo field costs one length byte plus its UTF-8 bytes, or 1 byte when null, in
        // writeRgeoBin's field order.
        if (validRgeo && response.getServiceInfo() != null) {
            PoiResult result = response.getServiceInfo();
            try {
                bufferSize += (result.getTitle() == null) ? 1 :
                        (1 + result.getTitle().getBytes("UTF-8").length);
                bufferSize += (result.getAddress() == null) ? 1 :
                        (1 + result.getAddress().getBytes("UTF-8").length);
                bufferSize += (result.getDistrict() == null) ? 1 :
                        (1 + result.getDistrict().getBytes("UTF-8").length);
                bufferSize += (result.getZipCode() == null) ? 1 :
                        (1 + result.getZipCode().getBytes("UTF-8").length);
                bufferSize += (result.getSubResult() == null) ? 1 :
                        (1 + result.getSubResult().getName().getBytes("UTF-8").length);
                bufferSize += (result.getDetail() == null) ? 1 :
                        (1 + result.getDetail().getBytes("UTF-8").length);
                bufferSize += (result.getItems() == null || result.getItems().size() == 0) ? 1 :
                        (1 + result.getItems().get(0).getName().getBytes("UTF-8").length);
                bufferSize += (result.getTag() == null) ? 1 :
                        (1 + result.getTag().getBytes("UTF-8").length);
                bufferSize += (result.getSummary() == null) ? 1 :
                        (1 + result.getSummary().getBytes("UTF-8").length);
                bufferSize += (result.getProvince() == null) ? 1 :
                        (1 + result.getProvince().getBytes("UTF-8").length);
            } catch (Exception e) {
            }
        }

        // Version组成
        bufferSize += 1;
        boolean btEnable = false;
        if (response.getHeader() != null && response.getHeader().getBtEnabled()) {
            btEnable = true;
        }

        // Adds the status text length to the one length byte counted above, matching the version
        // section of writeBinBody.
        if (btEnable && response.getStatus() != null) {
            byte[] arr = response.getStatus().toString().getBytes();
            bufferSize += arr.length;
        }

        // 主基站段的组成
        bufferSize += 1;
        boolean scEnable = false;
        if (response.getHeader() != null
                && response.getHeader().getCellEnabled()
                && response.getSubject() != null
                && LocationType.MIX == response.getLocateResult().getGroup()) {
            scEnable = true;
        }

        // Two int coordinates plus a short radius make the 10 bytes that follow the flag.
        if (scEnable) {
            bufferSize += 10;
        }

        // 室内段的大小计算
        bufferSize += 1;
        if (response.getHeader() != null && response.getHeader().getSensorEnabled()) {
            // Indoor costs 2 length bytes plus the signature and summary bytes, following
            // writeBinBody's version split.
            if (response.getStatus().getCode() > ProtocolVersion.V50.getCode()) {
                if (TextUtil.isNotEmpty(response.getSignature())) {
                    bufferSize += 2;
                    bufferSize += response.getSignature().getBytes().length;
                    if (response.getSummary() != null) {
                        bufferSize += response.getSummary().getBytes().length;
                    }
                }
            } else {
                if (response.getSignature() != null && response.getSummary() != null) {
                    bufferSize += 2; // 两个‘长度+该长度字符’组成的字节
                    bufferSize += response.getSignature().getBytes().length;
                    bufferSize += response.getSummary().getBytes().length;
                }
            }
        }

        // Control段
        bufferSize += 1;
        boolean cbEnable = false;
        if (response.getHeader() != null && response.getHeader().getMockEnabled()) {
            cbEnable = true;
        }

        // A control block is 6 bytes: the first nonce number as a byte, the second as an int, and
        // the trailing fixed byte.
        if (cbEnable && response.getNonce() != null) {
            // 包含Control段: 1 + 4 + 1
            bufferSize += 6;
        }

        // UTC时间戳
        bufferSize += 1;
        // The timestamp is a flag byte plus an 8-byte millisecond long when the gps flag is set.
        if (response.getHeader() != null && response.getHeader().getGpsEnabled()) {
            // 长整型时间戳
            bufferSize += 8;
        }

        return bufferSize;
    }

    /**
     * 计算对于失败消息的总长度
     * @param response 消息响应对象
     * @return 返回大小
     */
    private static int computeFailureSize(Response response) {
        // The size is stored in the static GlobalConfig.timeout and returned for every later
        // blacklisted response, paired with the body cached by writeSuccessBin.
        if (GlobalConfig.timeout > 0) {
            return GlobalConfig.timeout;
        }

        // 14 covers the status byte, the 10-byte location, coord, retype and the rgeo presence
        // byte.
        int rgeoSize = 14;
        StatusFlags status = response.getHeader();
        if (status != null && response.getHeader().getWifiEnabled()) {
            // 计算逆地理长度
            try {
                String country = TextUtil.extractTag(response.getQuery(), "country");
                // Each trimmed fragment value costs one length byte plus its UTF-8 length, the
                // same trimming writeSuccessBin applies.
                rgeoSize += (1 + country.substring(9, country.length() - 3).getBytes("UTF-8").length);

                String province = TextUtil.extractTag(response.getQuery(), "province");
                rgeoSize += (1 + province.substring(9, province.length() - 3).getBytes("UTF-8").length);

                String city = TextUtil.extractTag(response.getQuery(), "city");
                rgeoSize += (1 + city.substring(9, city.length() - 3).getBytes("UTF-8").length);

                String district = TextUtil.extractTag(response.getQuery(), "district");
                rgeoSize += (1 + district.substring(9, district.length() - 3).getBytes("UTF-8").length);

                String road = TextUtil.extractTag(response.getQuery(), "road");
                rgeoSize += (1 + road.substring(9, road.length() - 3).getBytes("UTF-8").length);

                rgeoSize += (1 + "".getBytes("UTF-8").length);

                String poiname = TextUtil.extractTag(response.getQuery(), "poiname");
                rgeoSize += (1 + poiname.substring(9, poiname.length() - 3).getBytes("UTF-8").length);

                rgeoSize += 1;

                String adcode = TextUtil.extractTag(response.getPath(), "adcode");
                rgeoSize += (1 + adcode.getBytes("UTF-8").length);

                String citycode = TextUtil.extractTag(response.getPath(), "citycode");
                rgeoSize += (1 + citycode.getBytes("UTF-8").length);
            } catch (Exception e) {
            }
        }

        // Version, main cell, indoor, control and timestamp each start at 1 for their flag or
        // length byte, and grow when their header flag is set.
        int version = 1;
        if (response.getHeader() != null && response.getHeader().getBtEnabled()
                && response.getStatus() != null) {
            byte[] arr = response.getStatus().toString().getBytes();
            version += arr.length;
        }

        int connSource = 1;
        if (response.getHeader() != null
                && response.getHeader().getCellEnabled()
                && response.getSubject() != null
                && LocationType.MIX == response.getLocateResult().getGroup()) {
            connSource += 10;
        }

        int aps = 1;
        if (response.getHeader() != null
                && response.getHeader().getSensorEnabled()
                && response.getSignature() != null && response.getSummary() != null) {
            int sigSize = response.getSignature().getBytes().length;
            aps += 2 + sigSize + response.getSummary().getBytes().length;
        }

        int control = 1;
        if (response.getHeader() != null && response.getHeader().getMockEnabled()) {
            control += 1 + 4 + 1;
        }

        int gpsTime = 1;
        if (response.getHeader() != null && response.getHeader().getGpsEnabled()) {
            gpsTime += 8;
        }

        // Each context block above V45 and V47 adds its 2-byte zero length, matching the two
        // shorts writeSuccessBin appends.
        float version2 = response.getStatus().getCode();
        int extra = 0;
        if (version2 > ProtocolVersion.V45.getCode()) {
            extra += 2;
        }

        if (version2 > ProtocolVersion.V47.getCode()) {
            extra += 2;
        }

        GlobalConfig.timeout =
                version + connSource + aps + control + gpsTime + rgeoSize + extra;
        return GlobalConfig.timeout;
    }

    /**
     * 将二进制码流解码成为响应对象
     * @param message 响应消息对象
     * @return 返回响应对象
     */
    public Response decodeBinary(Message2 message) throws Exception {
        // The message status is set first because the version-gated reads in parseBinaryBody
        // depend on it until a version section in the body replaces it.
        Response response = new Response();
        response.setStatus(message.getStatus());
        response.setFormat(DataFormat.BIN);

        byte[] data = message.getData();
        // Only XXTEA is undone for binary, keyed by the message status; there is no TripleDES step
        // in this format.
        if (message.isEncrypted()) {
            String key = getConfig().getKeyMap().get(message.getStatus());
            data = XxteaCipher.xxteaDecrypt(message.getData(), key.getBytes());
        }

        // 解析二进制内容
        parseBinary(data, response);

        return response;
    }

    /**
     * 将二进制缓存解析
     * @param data 消息缓存
     * @param response 响应对象
     */
    private static void parseBinary(byte[] data, Response response) throws Exception {
        // 校验返回数据标记
        byte statusFlag = BinaryUtil.readByte(data, 0);

        // The first byte selects the layout: 0 means a failure with the error code as a short at
        // offset 1, and 1 means a success body starting at offset 1. Any other value leaves only
        // status and format set.
        if (statusFlag == 0) {
            // 失败消息
            short errCode = BinaryUtil.readShort(data, 1);
            response.setLocateResult(LocationType.FAILUR);
            response.setErrorCode(ErrorCode.fromCode(errCode));
        } else if (statusFlag == 1) {
            // 成功消息
            parseBinaryBody(data, response, 1);
        }
    }

    /**
     * 将二进制格式的成功消息码流解析
     * @param data 消息缓存
     * @param response 响应对象
     */
    private static void parseBinaryBody(byte[] data, Response response, int index) {
        // 依次读出内容信息
        Double cenyY = 0.0;
        Double cenxX = 0.0;
        Short radius = 0;
        // Coordinates are stored as int micro-degrees, longitude first. Dividing by 1E6 turns
        // 116500000 into 116.5. Position is built with latitude first.
        cenxX = BinaryUtil.readInt(data, index) / 1E6;
        cenyY = BinaryUtil.readInt(data, index + 4) / 1E6;
        radius = BinaryUtil.readShort(data, index + 8);
        index += 10;

        // 填充位置信息
        ArrayList<Position> records = null;
        if (cenyY != null && cenxX != null && radius != null) {
            records = new ArrayList<>();
            records.add(new Position(cenyY, cenxX, radius));
        }
        response.setRecords(records);

		/* Coord */
        byte coord = BinaryUtil.readByte(data, index);
        index += 1;
        // Only a 1 changes the online flag; otherwise the response keeps its default.
        if (coord == 1) {
            response.setOnline(false);
        }

		/* Retype */
        response.setLocateResult(LocationType.fromCode(BinaryUtil.readByte(data, index)));
        index += 1;

        // 填充逆地理信息
        index = parseRgeoBin(data, response, index);

        // 版本字段
        byte versionLen = BinaryUtil.readByte(data, index);
        index += 1;
        // A zero-length version section is expected to give no bytes, which clears the bt flag so
        // a re-encode writes a zero length again.
        byte[] versionBytes = BinaryUtil.copyBytes(data, index, versionLen);
        index += versionLen;
        if (versionBytes == null) {
            if (response.getHeader() != null) {
                response.getHeader().setBtEnabled(false);
            } else {
                StatusFlags status = new StatusFlags();
                status.setBtEnabled(false);
                response.setHeader(status);
            }
        } else {
            // The version carried in the body replaces the message status, so the ctx and scenario
            // reads that follow use it.
            response.setStatus(ProtocolVersion.fromString(new String(versionBytes)));
        }

        // 填充基站信息
        index = parseCellBin(data, response, index);
        // 解析室内段
        index = parseIndoorBin(data, response, index);
        // 拼接控制字段
        index = parseControlBin(data, response, index);

        // 读取UTC时间戳
        byte timeFlag = BinaryUtil.readByte(data, index);
        // The timestamp value is read and discarded; only the gps flag is kept, so a re-encode
        // writes the current time.
        index += 1;
        if (timeFlag == 1) {
            BinaryUtil.readLong(data, index);
            index += 8;

            if (response.getHeader() != null) {
                response.getHeader().setGpsEnabled(true);
            } else {
                StatusFlags status = new StatusFlags();
                status.setGpsEnabled(true);
                response.setHeader(status);
            }
        }

        // 读取上下文数据
        index = parseContextBin(data, response, index);
        // Above V50 a 2-byte scenario code and a 1-byte subtype follow the context blocks.
        if (response.getStatus().getCode() > ProtocolVersion.V50.getCode()) {
            response.setCode(BinaryUtil.readShort(data, index));
            index += 2;

            response.setProtocol(AlgorithmType.fromCode(BinaryUtil.readByte(data, index)));
        }
    }

    /**
     * 将二进制码流解析成为上下文
     * @param data 消息缓存
     * @param response 响应缓存
     * @param index 起始索引
     * @return 返回结束索引
     */
    private static int parseContextBin(byte[] data, Response response, int index) {
        // A failure while reading context records RES_DEC_CONTEXT_PARSE_ERROR and returns the
        // index reached. decode keeps that code rather than SUCCESS.
        try {
            // 读取上下文数据
            if (response.getStatus().getCode() > ProtocolVersion.V45.getCode()) {
                // 上下文数据
                short len = BinaryUtil.readShort(data, index);
                index += 2;

                byte[] ctx = BinaryUtil.copyBytes(data, index, len);
                index += len;
                if (ctx != null) {
                    response.setPayload(ctx);
                }
            }

            if (response.getStatus().getCode() > ProtocolVersion.V47.getCode()) {
                // 上下文数据
                short len = BinaryUtil.readShort(data, index);
                index += 2;

                byte[] ctx = BinaryUtil.copyBytes(data, index, len);
                index += len;
                if (ctx != null) {
                    response.setRawPayload(ctx);
                }
            }
        } catch (Exception e) {
            response.setResultCode(ResultCode.RES_DEC_CONTEXT_PARSE_ERROR);
        }

        return index;
    }

    /**
     * 将二进制码流解析成为控制信息
     * @param data 消息缓存
     * @param response 响应缓存
     * @param index 起始索引
     * @return 返回结束索引
     */
    private static int parseControlBin(byte[] data, Response response, int index) {
        // Rebuilds the nonce as byte*int from the 6-byte block: bytes holding 3 and 1200 give
        // 3*1200. The mock flag is set so a re-encode writes the block again.
        byte hamp = BinaryUtil.readByte(data, index);
        index += 1;

        if (hamp == 1) {
            byte controlByte = BinaryUtil.readByte(data, index);
            index += 1;

            int controlInt = BinaryUtil.readInt(data, index);
            index += 4;

            // 跳过结尾的标记字节
            index += 1;

            response.setNonce(controlByte + "*" + controlInt);


            if (response.getHeader() != null) {
                response.getHeader().setMockEnabled(true);
            } else {
                StatusFlags status = new StatusFlags();
                status.setMockEnabled(true);
                response.setHeader(status);
            }
        }

        return index;
    }

    /**
     * 从二进制缓存中解析室内定位信息
     * @param data 消息缓存
     * @param response 响应对象
     * @param index 位置索引
     * @return 返回索引位置
     */
    private static int parseIndoorBin(byte[] data, Response response, int index) {
        // Reads the signature and then the summary, each behind a one-byte length, and sets the
        // sensor flag. A decoding error records RES_DEC_INDOOR_PARSE_ERROR.
        byte hamp = BinaryUtil.readByte(data, index);
        index += 1;

        // 是否包含室内定位信息
        if (hamp == 1) {
            try {
                byte len = BinaryUtil.readByte(data, index);
                index += 1;

                byte[] signature = BinaryUtil.copyBytes(data, index, len);
                index += len;
                response.setSignature(toUtf8(signature));


                byte len2 = BinaryUtil.readByte(data, index);
                index += 1;

                byte[] summary = BinaryUtil.copyBytes(data, index, len2);
                index += len2;
                response.setSummary(toUtf8(summary));

                if (response.getHeader() != null) {
                    response.getHeader().setSensorEnabled(true);
                } else {
                    StatusFlags status = new StatusFlags();
                    status.setSensorEnabled(true);
                    response.setHeader(status);
                }
            } catch (UnsupportedEncodingException e) {
                response.setResultCode(ResultCode.RES_DEC_INDOOR_PARSE_ERROR);
            }
        }

        return index;
    }

    /**
     * 从二进制缓存中解析基站信息
     * @param data 消息缓存
     * @param response 响应对象
     * @param index 位置索引
     * @return 返回索引位置
     */
    private static int parseCellBin(byte[] data, Response response, int index) {
        // Rebuilds the subject as lat,lng,radius from two scaled ints and a short: 39500000,
        // 116250000 and 120 give 39.5,116.25,120, the text writeBinBody splits on commas.
        byte hamp = BinaryUtil.readByte(data, index);
        index += 1;

        // 是否包含主基站信息
        if (hamp == 1) {
            Double flat = BinaryUtil.readInt(data, index) / 1E6;
            index += 4;

            Double flng = BinaryUtil.readInt(data, index) / 1E6;
            index += 4;

            Short fradius = BinaryUtil.readShort(data, index);
            index += 2;

            response.setSubject(flat + "," + flng + "," + fradius);


            if (response.getHeader() != null) {
                response.getHeader().setCellEnabled(true);
            } else {
                StatusFlags status = new StatusFlags();
                status.setCellEnabled(true);
                response.setHeader(status);
            }
        }

        return index;
    }

    /**
     * 在二进制缓存中解析逆地理信息
     * @param data 二进制缓存
     * @param response 响应对象
     * @param index 起始索引
     * @return 返回结束索引
     */
    private static int parseRgeoBin(byte[] data, Response response, int index) {
        // Reads the ten length-prefixed UTF-8 fields in writeRgeoBin's order. Road and POI objects
        // are created only when bytes come back. On an exception the result code is set and the
        // wifi flag is left unchanged.
        byte hamp = BinaryUtil.readByte(data, index);
        index += 1;

        // 是否包含逆地理信息
        if (hamp == 1) {
            PoiResult info = new PoiResult();
            try {
                byte len = BinaryUtil.readByte(data, index);
                index += 1;
                byte[] country = BinaryUtil.copyBytes(data, index, len);
                index += len;
                info.setTitle(toUtf8(country));


                byte len2 = BinaryUtil.readByte(data, index);
                index += 1;
                byte[] province = BinaryUtil.copyBytes(data, index, len2);
                index += len2;
                info.setAddress(toUtf8(province));


                byte len3 = BinaryUtil.readByte(data, index);
                index += 1;
                byte[] city = BinaryUtil.copyBytes(data, index, len3);
                index += len3;
                info.setDistrict(toUtf8(city));


                // 区县
                byte len4 = BinaryUtil.readByte(data, index);
                index += 1;
                byte[] district = BinaryUtil.copyBytes(data, index, len4);
                index += len4;
                info.setZipCode(toUtf8(district));


                // 读取道路信息
                byte len5 = BinaryUtil.readByte(data, index);
                index += 1;
                byte[] road = BinaryUtil.copyBytes(data, index, len5);
                index += len5;
                if (road != null) {
                    Road sub = new Road();
                    sub.setName(toUtf8(road));
                    info.setSubResult(sub);
                }

                byte len6 = BinaryUtil.readByte(data, index);
                index += 1;
                byte[] number = BinaryUtil.copyBytes(data, index, len6);
                index += len6;
                info.setDetail(toUtf8(number));


                // 读取POI名称
                byte len7 = BinaryUtil.readByte(data, index);
                index += 1;
                byte[] poiname = BinaryUtil.copyBytes(data, index, len7);
                index += len7;
                if (poiname != null) {
                    ArrayList<Poi> list = new ArrayList<>();
                    Poi poi = new Poi();
                    poi.setName(toUtf8(poiname));

                    list.add(poi);
                    info.setItems(list);
                }


                byte len8 = BinaryUtil.readByte(data, index);
                index += 1;
                byte[] aoiname = BinaryUtil.copyBytes(data, index, len8);
                index += len8;
                info.setTag(toUtf8(aoiname));


                byte len9 = BinaryUtil.readByte(data, index);
                index += 1;
                byte[] adcode = BinaryUtil.copyBytes(data, index, len9);
                index += len9;
                info.setSummary(toUtf8(adcode));


                byte len10 = BinaryUtil.readByte(data, index);
                index += 1;
                byte[] citycode = BinaryUtil.copyBytes(data, index, len10);
                index += len10;
                info.setProvince(toUtf8(citycode));


                // 设置新的逆地理信息
                response.setServiceInfo(info);
            } catch (Exception e) {
                response.setResultCode(ResultCode.RES_DEC_RGEO_PARSE_ERROR);
                return index;
            }
        }

        // 包含逆地理信息
        if (response.getHeader() != null) {
            // The wifi flag follows the presence byte, so a re-encode writes the rgeo section only
            // when one was received.
            response.getHeader().setWifiEnabled(hamp != 0);
        } else {
            StatusFlags status = new StatusFlags();
            status.setWifiEnabled(hamp != 0);
            response.setHeader(status);
        }

        return index;
    }

    /**
     * 从二进制缓存中读取字符串
     * @param data 二进制缓存
     * @return 返回字符串
     * @throws UnsupportedEncodingException 格式错误异常
     */
    private static String toUtf8(byte[] data) throws UnsupportedEncodingException {
        // A null array passes through as null, so a missing field stays null rather than becoming
        // an empty string.
        return (data != null) ? new String(data, "UTF-8") : null;
    }

    /**
     * 将JSON码流转换成Response对象
     * @param message 响应消息对象
     * @return 响应对象
     */
    public Response decodeJson(Message2 message) throws UnsupportedEncodingException {
        // The status stays UNKNOWN until the body's version key is read.
        Response response = new Response();
        response.setStatus(ProtocolVersion.UNKNOWN);
        response.setFormat(DataFormat.JSON);

        byte[] data = message.getData();
        // XXTEA is removed before TripleDES, the reverse of encodeJson's order.
        if (message.isEncrypted()) {
            String key = getConfig().getKeyMap().get(message.getStatus());
            data = XxteaCipher.xxteaDecrypt(data, key.getBytes());
        }

        if (message.isGzipped()) {
            data = TripleDesCipher.decrypt(data);
        }

        String str;
        // Message text takes precedence over bytes. Bytes are decoded as UTF-8 above V41.
        if (message.getText() == null) {
            String charset = message.getStatus().getCode() > ProtocolVersion.V41.getCode()
                    ? "UTF-8" : "";
            str = new String(data, charset);
        } else {
            str = message.getText();
        }

		/* 解析JSON字符串 */
        try {
            JSONObject json = JSON.parseObject(str);

            // A missing version key is parsed as 0.
            String sVersion = json.containsKey("") ? json.getString("") : "0";
            response.setStatus(ProtocolVersion.fromString(sVersion));

            // 获取结果标记
            String flag = json.containsKey("code") ? json.getString("code") : null;
            String sRetype = json.containsKey("retype") ? json.getString("retype")
                    : null;
            String sCtx = json.containsKey("ctx") ? json.getString("ctx") : null;
            String sCtx1 = json.containsKey("ctx1") ? json.getString("ctx1") : null;

            // 设置定位结果类型
            response.setLocateResult(LocationType.fromString(sRetype));

            // 设置Payload数据
            if (TextUtil.isNotEmpty(sCtx)) {
                response.setPayload(ByteCodec.getInstance().decode(sCtx));
            }
            if (TextUtil.isNotEmpty(sCtx1)) {
                response.setRawPayload(ByteCodec.getInstance().decode(sCtx1));
            }

            // code 1 parses every success section and code 0 reads only rdesc. Any other value
            // leaves just version, retype and context set.
            if ("1".equals(flag)) {
                // 坐标标记
                String coord = json.containsKey("coord")
                        ? json.getString("coord") : null;
                if ("1".equals(coord)) {
                    response.setOnline(false);
                }

                // 获取主基站信息
                String subject = json.containsKey("mcell") ? json.getString("mcell") : null;
                if (TextUtil.isNotEmpty(subject)) {
                    if (response.getHeader() != null) {
                        response.getHeader().setCellEnabled(true);
                    } else {
                        StatusFlags status = new StatusFlags();
                        status.setCellEnabled(true);
                        response.setHeader(status);
                    }
                    response.setSubject(subject);
                }

                // 填充逆地理响应信息
                parseRgeoJson(json, response);
                // 设置定位点信息
                parseLocationJson(json, response);
                // 设置控制字段
                parseControlJson(json, response);
                // 设置室内定位信息
                parseIndoorJson(json, response);

                String sCode = json.containsKey("con_scenario") ? json.getString("con_scenario") : null;
                // A missing or empty con_scenario becomes -1. A value that is not numeric throws,
                // and the catch records RES_DEC_ERROR.
                response.setCode(TextUtil.isNotEmpty(sCode) ? Short.parseShort(sCode) : -1);
                // 解析子类型
                String sApp = json.containsKey("resubtype") ? json.getString("resubtype") : null;
                response.setProtocol(AlgorithmType.fromString(sApp));
            } else if ("0".equals(flag)) {
                // 获取错误信息
                String rdesc = json.containsKey("rdesc") ? json.getString("rdesc") : null;
                response.setErrorCode(ErrorCode.fromString(rdesc));
            }
        } catch (Exception e) {
            response.setResultCode(ResultCode.RES_DEC_ERROR);
        }

        return response;
    }

    /**
     * 从JSON消息体中读取室内定位信息
     * @param json JSON对象
     * @param response 响应对象
     */
    private static void parseIndoorJson(JSONObject json, Response response) {
        // Both values are set even when absent, so a missing pid clears any earlier signature.
        if (json.containsKey("indoor")) {
            JSONObject indoor = json.getJSONObject("indoor");
            String signature = indoor.containsKey("pid")
                    ? indoor.getString("pid") : null;
            String summary = indoor.containsKey("")
                    ? indoor.getString("") : null;

            response.setSummary(summary);
            response.setSignature(signature);
        }
    }

    /*
     * 从JSON消息体中读取Control段信息
     */
    private static void parseControlJson(JSONObject json, Response response) {
        // Rebuilds the nonce in the asterisk-joined form the encoders split. The mock flag is set
        // whenever a control object exists, even if the rebuilt nonce is empty.
        if (json.containsKey("control")) {
            JSONObject ctrl = json.getJSONObject("control");
            String firstValue = ctrl.containsKey("")
                    ? ctrl.getString("") : null;
            String secondValue = ctrl.containsKey("")
                    ? ctrl.getString("") : null;
            if (ctrl.containsKey("")) {
                ctrl.getString("");
            }
            String extraValue = ctrl.containsKey("")
                    ? ctrl.getString("") : null;

            StringBuilder buf = new StringBuilder();
            if (TextUtil.isNotEmpty(firstValue) && TextUtil.isNotEmpty(secondValue)) {
                buf.append(firstValue);
                buf.append('*');
                buf.append(secondValue);
            }
            if (TextUtil.isNotEmpty(extraValue)) {
                buf.append('*');
                buf.append(extraValue);
            }

            if (response.getHeader() != null) {
                response.getHeader().setMockEnabled(true);
            } else {
                StatusFlags status = new StatusFlags();
                status.setMockEnabled(true);
                response.setHeader(status);
            }

            response.setNonce(buf.toString());
        }
    }

    /*
     * 设置JSON消息体中的定位点信息
     */
    private static void parseLocationJson(JSONObject json, Response response) {
        // A record is built only when cenx, ceny and radius are all non-empty; otherwise records
        // is set to null. Numbers that fail to parse throw up to decodeJson's catch.
        if (json.containsKey("location")) {
            JSONObject loc = json.getJSONObject("location");
            String cenx = loc.containsKey("cenx") ? loc.getString("cenx") : null;
            String ceny = loc.containsKey("ceny") ? loc.getString("ceny") : null;
            String sRadius = loc.containsKey("radius") ? loc.getString("radius") : null;

            int radius;
            ArrayList<Position> positions = null;
            if (TextUtil.isNotEmpty(cenx)
                    && TextUtil.isNotEmpty(ceny)
                    && TextUtil.isNotEmpty(sRadius)) {
                positions = new ArrayList<>();
                double lat = Double.parseDouble(ceny);
                double lon = Double.parseDouble(cenx);
                radius = Integer.parseInt(sRadius);
                positions.add(new Position(lat, lon, radius));
            }
            // 设置多个位置信息
            response.setRecords(positions);

            // 设置附加位置
            String altFirst = loc.containsKey("") ? loc.getString("") : null;
            String altSecond = loc.containsKey("") ? loc.getString("") : null;
            if (TextUtil.isNotEmpty(altFirst)
                    && TextUtil.isNotEmpty(altSecond)) {
                double lat = Double.parseDouble(altSecond);
                double lon = Double.parseDouble(altFirst);
                radius = TextUtil.isNotEmpty(sRadius) ? Integer.parseInt(sRadius) : 0;
                response.setRecord(new Position(lat, lon, radius));
            }
        }
    }

    /*
     * 从JSON消息体中获取逆地理信息
     */
    private static void parseRgeoJson(JSONObject json, Response response) {
        // Reverses the JSON rgeo writers. citycode or adcode sets a cache hit, desc sets valid,
        // and any of country, province, city or road fills the reverse-geocoding fields and sets
        // valid; a POI name also sets verified. The wifi flag is true only if something was found,
        // and service info stays null otherwise.
        boolean wifiEnabled = false;
        String citycode = json.containsKey("citycode") ? json.getString("citycode") : null;
        String adcode = json.containsKey("adcode") ? json.getString("adcode") : null;

        // 设置逆地理编码结果
        PoiResult info = null;
        if (TextUtil.isNotEmpty(citycode) || TextUtil.isNotEmpty(adcode)) {
            info = new PoiResult();
            info.setProvince(citycode);
            info.setSummary(adcode);
            response.setCacheHit(true);
            wifiEnabled = true;
        }

        // 设置逆地理附加内容
        String desc = json.containsKey("desc")
                ? json.getString("desc") : null;
        if (TextUtil.isNotEmpty(desc)) {
            if (info == null) {
                info = new PoiResult();
            }

            info.setUrl(desc);
            response.setValid(true);
            wifiEnabled = true;
        }

        if (json.containsKey("revergeo")) {
            JSONObject rev = json.getJSONObject("revergeo");
            String country = rev.containsKey("country")
                    ? rev.getString("country") : null;
            String province = rev.containsKey("province")
                    ? rev.getString("province") : null;
            String cityAlt = rev.containsKey("city")
                    ? rev.getString("city") : null;
            String zipCode = rev.containsKey("district")
                    ? rev.getString("district") : null;
            String road = rev.containsKey("road")
                    ? rev.getString("road") : null;
            String num = rev.containsKey("street")
                    ? rev.getString("street") : null;
            String detail = rev.containsKey("number")
                    ? rev.getString("number") : null;
            String aoiname = rev.containsKey("aoiname")
                    ? rev.getString("aoiname") : null;
            String poiname = rev.containsKey("poiname")
                    ? rev.getString("poiname") : null;

            if (TextUtil.isNotEmpty(cityAlt)) {
                response.setCacheHit(true);
                wifiEnabled = true;
            }

            // 填充逆地理结果信息
            if (TextUtil.isNotEmpty(country) || TextUtil.isNotEmpty(province)
                    || TextUtil.isNotEmpty(cityAlt) || TextUtil.isNotEmpty(road)) {
                if (info == null) {
                    info = new PoiResult();
                }

                info.setTitle(country);
                info.setAddress(province);
                info.setDistrict(cityAlt);
                info.setZipCode(zipCode);

                if (TextUtil.isNotEmpty(road)) {
                    Road sub = new Road();
                    sub.setName(road);
                    info.setSubResult(sub);
                }

                info.setLevel(num);
                info.setDetail(detail);
                info.setTag(aoiname);

                ArrayList<Poi> arr = null;
                if (TextUtil.isNotEmpty(poiname)) {
                    arr = new ArrayList<>();
                    Poi poi = new Poi();
                    poi.setName(TextUtil.isNotEmpty(poiname) ? poiname : "");
                    arr.add(poi);

                    // 标记包含POI信息
                    response.setVerified(true);
                }
                info.setItems(arr);
                response.setValid(true);
                wifiEnabled = true;
            }
        }

        // 包含逆地理信息
        if (response.getHeader() != null) {
            response.getHeader().setWifiEnabled(wifiEnabled);
        } else {
            StatusFlags status = new StatusFlags();
            status.setWifiEnabled(wifiEnabled);
            response.setHeader(status);
        }
        response.setServiceInfo(info);
    }

    /**
     * 将XML编码串解码成为Response对象
     * @param message 响应消息对象
     * @return 返回响应对象
     * @throws UnsupportedEncodingException 抛出字符集不支持异常
     */
    public Response decodeXml(Message2 message) throws UnsupportedEncodingException {
        // Message text takes precedence over bytes. For bytes, the legacy flag selects TripleDES
        // and otherwise the encrypted flag selects XXTEA; only one is applied, matching encodeXml,
        // where the legacy path never reaches XXTEA.
        Response response = new Response();
        response.setStatus(ProtocolVersion.UNKNOWN);
        response.setFormat(DataFormat.XML);

        String buffer;
        if (message.getText() == null) {
            // 根据消息标记决定解密方式
            if (message.isGzipped()) {
                message.setData(TripleDesCipher.decrypt(message.getData()));
            } else if (message.isEncrypted()) {
                String key = getConfig().getKeyMap().get(message.getStatus());
                message.setData(XxteaCipher.xxteaDecrypt(message.getData(), key.getBytes()));
            }

            byte[] data = message.getData();
            String charset = message.getStatus().getCode() > ProtocolVersion.V41.getCode()
                    ? "UTF-8" : "";
            buffer = new String(data, charset); // 设置解码格式
        } else {
            buffer = message.getText();
        }

        // 简单解析接口版本号
        String sKey = "<Cell_Req Ver=";
        // leftIdx skips past the opening quote after Ver=. For <Cell_Req Ver="5.1">, rightIdx is
        // the closing quote and 5.1 is parsed. Without the marker the status stays UNKNOWN.
        int keyIdx = buffer.indexOf(sKey);
        if (keyIdx < 0) {
            response.setStatus(ProtocolVersion.UNKNOWN);
        } else {
            int leftIdx = keyIdx + sKey.length() + 1;
            int rightIdx = buffer.indexOf("\"", leftIdx);
            if (leftIdx >= 0 && rightIdx >= 0) {
                response.setStatus(ProtocolVersion.fromString(buffer.substring(leftIdx, rightIdx).trim()));
            }
        }
        // The response is online unless coord is exactly 1, which also covers responses with no
        // coord tag.
        response.setOnline(!"1".equals(XmlTagParser.extractTagContent(buffer, "coord")));

        String subject = XmlTagParser.extractTagContent(buffer, "mcell");
        response.setSubject(TextUtil.isNotEmpty(subject) ? subject : null);

        // 提取定位结果
        response.setLocateResult(LocationType.fromString(XmlTagParser.extractTagContent(buffer, "retype")));

        // 解析逆地理信息
        parseCodesXml(buffer, response);

        // 解析位置信息
        parseCensXml(buffer, response);

        // 解析上下文信息
        parseContextXml(buffer, response);

        // 解析控制字段信息
        parseRouteXml(buffer, response);

        // 解析室内定位信息
        String summary = XmlTagParser.extractTagContent(buffer, "");
        String signature = XmlTagParser.extractTagContent(buffer, "pid");
        response.setSummary(summary);
        response.setSignature(signature);

        // 时间戳信息
        String time = XmlTagParser.extractTagContent(buffer, "time");
        // Only the presence of time matters; its value is ignored.
        if (TextUtil.isNotEmpty(time)) {
            response.getMetrics().setTimed(true);
        }

        // 返回错误描述
        String errorCode = XmlTagParser.extractTagContent(buffer, "rdesc");
        response.setErrorCode(ErrorCode.fromString(errorCode));

        // 场景化描述
        String code = XmlTagParser.extractTagContent(buffer, "con_scenario");
        String protocol = XmlTagParser.extractTagContent(buffer, "resubtype");
        // con_scenario is parsed only when present. A value that is not numeric throws, and decode
        // turns that into RES_DEC_ERROR.
        if (TextUtil.isNotEmpty(code)) {
            response.setCode(Short.parseShort(code));
        }
        // 解析子类型
        response.setProtocol(AlgorithmType.fromString(protocol));

        return response;
    }

    /*
     * 解析控制字段的XML串
     */
    private static void parseRouteXml(String buffer, Response response) {
        // The first three values are joined only when the first two are non-empty, and an extra
        // value is appended after an asterisk when present. The nonce is always set, so a document
        // without control tags gets an empty nonce.
        StringBuilder builder = new StringBuilder();
        String firstValue = XmlTagParser.extractTagContent(buffer, "");
        String secondValue = XmlTagParser.extractTagContent(buffer, "");
        String thirdValue = XmlTagParser.extractTagContent(buffer, "");
        String extraValue = XmlTagParser.extractTagContent(buffer, "");
        if (TextUtil.isNotEmpty(firstValue) && TextUtil.isNotEmpty(secondValue)) {
            builder.append("");
            builder.append(":");
            builder.append(firstValue);
            builder.append('*');

            builder.append("");
            builder.append(":");
            builder.append(secondValue);
            builder.append("*");

            builder.append("");
            builder.append(":");
            builder.append(thirdValue);
        }

        if (TextUtil.isNotEmpty(extraValue)) {
            builder.append('*');

            builder.append("");
            builder.append(":");
            builder.append(extraValue);
        }

        response.setNonce(builder.toString());
    }

    /*
     * 解析上下文的XML串
     */
    private static void parseContextXml(String buffer, Response response) {
        // ctx and ctx1 are decoded by ByteCodec, the reverse of the encoders. Only an err value of
        // 1 sets the error flag.
        String ctx = XmlTagParser.extractTagContent(buffer, "ctx");
        String ctx1 = XmlTagParser.extractTagContent(buffer, "ctx1");

        // 设置Payload数据
        if (TextUtil.isNotEmpty(ctx)) {
            response.setPayload(ByteCodec.getInstance().decode(ctx));
        }
        if (TextUtil.isNotEmpty(ctx1)) {
            response.setRawPayload(ByteCodec.getInstance().decode(ctx1));
        }

        // 解析错误标记
        if ("1".equals(XmlTagParser.extractTagContent(buffer, "err"))) {
            response.setErrorFlag(true);
        }
    }

    /*
     * 解析多个网络定位位置的XML串
     */
    private static void parseCensXml(String buffer, Response response) {
        // 兼容多个网络位置定位
        String cens = XmlTagParser.extractTagContent(buffer, "cens");
        // Accepts both layouts. cens entries are split on asterisks and then commas, with limit -1
        // keeping empty trailing fields, and entries with fewer than three fields are skipped. A
        // cenx, ceny, radius triple is appended after them. For example, 116.5,39.25,30, gives one
        // Position with lat 39.25, lon 116.5 and radius 30.
        ArrayList<Position> positions = null;
        if (TextUtil.isNotEmpty(cens)) {
            positions = new ArrayList<>();
            String[] arr = cens.split("\\*", -1);
            for (String position : arr) {
                String[] arr2 = position.split(",", -1);
                if (arr2.length >= 3) {
                    double lat = Double.parseDouble(arr2[1]);
                    double lon = Double.parseDouble(arr2[0]);
                    int radius = Integer.parseInt(arr2[2]);
                    positions.add(new Position(lat, lon, radius));
                }
            }
        }

        String sck = XmlTagParser.extractTagContent(buffer, "cenx");
        String mck = XmlTagParser.extractTagContent(buffer, "ceny");
        String radiusStr = XmlTagParser.extractTagContent(buffer, "radius");
        String altFirst = XmlTagParser.extractTagContent(buffer, "");
        String altSecond = XmlTagParser.extractTagContent(buffer, "");
        if (TextUtil.isNotEmpty(sck)
                && TextUtil.isNotEmpty(mck)
                && TextUtil.isNotEmpty(radiusStr)) {
            if (positions == null) {
                positions = new ArrayList<>();
            }

            double latC = Double.parseDouble(mck);
            double lonC = Double.parseDouble(sck);
            int radiusC = Integer.parseInt(radiusStr);
            positions.add(new Position(latC, lonC, radiusC));
        }
        // 设置多个位置信息
        response.setRecords(positions);

        // The extra record uses the shared radius tag when present, and 0 otherwise.
        if (TextUtil.isNotEmpty(altFirst) && TextUtil.isNotEmpty(altSecond)) {
            double lat = Double.parseDouble(altSecond);
            double lon = Double.parseDouble(altFirst);
            int radiusL = TextUtil.isNotEmpty(radiusStr) ? Integer.parseInt(radiusStr) : 0;
            response.setRecord(new Position(lat, lon, radiusL));
        }
    }

    /*
     * 解析省市区编码的XML串
     */
    private static void parseCodesXml(String buffer, Response response) {
        // Mirrors parseRgeoJson over XML tags, stripping CDATA wrappers from the text fields.
        // citycode or adcode sets a cache hit, desc sets valid, and any of country, province, city
        // or road fills the reverse-geocoding fields.
        boolean wifiEnabled = false;
        // 取出城市ID
        String cid = XmlTagParser.extractTagContent(buffer, "citycode");
        String did = XmlTagParser.extractTagContent(buffer, "adcode");

        // 设置逆地理编码结果
        PoiResult info = null;
        if (TextUtil.isNotEmpty(cid) || TextUtil.isNotEmpty(did)) {
            info = new PoiResult();
            info.setProvince(cid);
            info.setSummary(did);
            response.setCacheHit(true);
            wifiEnabled = true;
        }

        // 设置逆地理附加内容(去掉CDATA标记)
        String desc = stripCdata(XmlTagParser.extractTagContent(buffer, "desc"));
        if (TextUtil.isNotEmpty(desc)) {
            if (info == null) {
                info = new PoiResult();
            }

            info.setUrl(desc);
            response.setValid(true);
            wifiEnabled = true;
        }

        // 填充逆地理结果信息
        String country = stripCdata(XmlTagParser.extractTagContent(buffer, "country"));
        String province = stripCdata(XmlTagParser.extractTagContent(buffer, "province"));
        // 城市名从<city>标记处开始解析
        int cityIdx = buffer.indexOf("<city>");
        String city = null;
        if (cityIdx > 0) {
            String sub = buffer.substring(cityIdx);
            city = stripCdata(XmlTagParser.extractTagContent(sub, "city"));
        }
        String district = stripCdata(XmlTagParser.extractTagContent(buffer, "district"));
        String road = stripCdata(XmlTagParser.extractTagContent(buffer, "road"));
        String street = stripCdata(XmlTagParser.extractTagContent(buffer, "street"));
        String number = stripCdata(XmlTagParser.extractTagContent(buffer, "number"));
        String aoiname = stripCdata(XmlTagParser.extractTagContent(buffer, "aoiname"));
        String poiname = stripCdata(XmlTagParser.extractTagContent(buffer, "poiname"));
        String poixy = XmlTagParser.extractTagContent(buffer, "poixy");
        String poiurl = XmlTagParser.extractTagContent(buffer, "url");
        if (TextUtil.isNotEmpty(country) || TextUtil.isNotEmpty(province)
                || TextUtil.isNotEmpty(city) || TextUtil.isNotEmpty(road)) {
            if (info == null) {
                info = new PoiResult();
            }

            info.setTitle(country);
            info.setAddress(province);
            info.setDistrict(city);
            info.setZipCode(district);

            if (TextUtil.isNotEmpty(road)) {
                Road sub = new Road();
                sub.setName(road);
                info.setSubResult(sub);
            }

            info.setLevel(street);
            info.setDetail(number);
            info.setTag(aoiname);

            // 填充POI信息
            ArrayList<Poi> tempList = null;
            // A single POI is built when any of name, poixy or url is present; missing parts
            // become empty strings.
            if (TextUtil.isNotEmpty(poiname)
                    || TextUtil.isNotEmpty(poixy)
                    || TextUtil.isNotEmpty(poiurl)) {
                tempList = new ArrayList<>();
                Poi poi = new Poi();
                poi.setName(TextUtil.isNotEmpty(poiname) ? poiname : "");
                if (TextUtil.isNotEmpty(poixy)) {
                    String[] lonlat = poixy.split(",");
                    if (lonlat.length >= 2) {
                        poi.setLon(lonlat[0]);
                        poi.setLat(lonlat[1]);
                    }
                }
                poi.setUrl(TextUtil.isNotEmpty(poiurl) ? poiurl : "");

                tempList.add(poi);
            }
            info.setItems(tempList);
            response.setValid(true);
            wifiEnabled = true;
        }

        // 包含逆地理信息
        if (response.getHeader() != null) {
            response.getHeader().setWifiEnabled(wifiEnabled);
        } else {
            StatusFlags status = new StatusFlags();
            status.setWifiEnabled(wifiEnabled);
            response.setHeader(status);
        }
        response.setServiceInfo(info);
    }

    /*
     * 去掉XML串外面的CDATA标记
     */
    private static String stripCdata(String result) {
        // Removes the 9-character CDATA opening and the 3-character closing whenever the text
        // contains CDATA, so <![CDATA[Main St]]> becomes Main St. The marker must wrap the whole
        // value.
        if (result != null && !"".equals(result) && result.indexOf("CDATA") > -1) {
            return result.substring(9, result.length() - 3);
        } else {
            return result;
        }
    }

    /**
     * 判断是否黑名单错误
     * @param response 响应对象
     * @return 返回判断结果
     */
    private static boolean isBlackListed(Response response) {
        // Both conditions must hold: the block-mask flag must be set, and the error code must be
        // one of the three blacklist codes.
        boolean status = response.isBlockMasked();
        if (!status){
            return false;
        }

        ErrorCode code = response.getErrorCode();
        return code == ErrorCode.BLACK_LIST
                || code == ErrorCode.KEY_BLACK_LIST
                || code == ErrorCode.USER_BLACK_LIST;
    }

    /**
     * 嵌入的静态实例，为了实现单例效果
     */
    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first used. The JVM initializes the holder class once
         * and thread-safely, so getInstance needs no locking.
         */
        private static final CellResponseCodec INSTANCE = new CellResponseCodec();
    }
}
