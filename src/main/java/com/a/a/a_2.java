package com.a.a;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * The FlatBuffers builder under the short method names the gather encoders call.
 */
public class a_2 extends FlatBufferBuilder {

    public int a(String s) {
        return createString(s);
    }

    public void a(int elemSize, int num, int alignment) {
        startVector(elemSize, num, alignment);
    }

    public void a(int o, byte x, int d) {
        addByte(o, x, d);
    }

    public void a(int o, long x, long d) {
        addLong(o, x, d);
    }

    public void a(int o, float x, double d) {
        addFloat(o, x, d);
    }

    public void a(int o, double x, double d) {
        addDouble(o, x, d);
    }

    public int b() {
        return endVector();
    }

    public void b(byte x) {
        addByte(x);
    }

    public void b(int o, int x, int d) {
        addInt(o, x, d);
    }

    public void c(int o, int x, int d) {
        addOffset(o, x, d);
    }

    public int e() {
        return endTable();
    }

    public void e(int off) {
        addOffset(off);
    }

    public void f(int numFields) {
        startTable(numFields);
    }

    public byte[] f() {
        return sizedByteArray();
    }

    public void h(int root) {
        finish(root);
    }
}
