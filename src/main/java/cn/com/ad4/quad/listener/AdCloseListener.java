/*
 * An empty interface; it declares no callbacks for implementers.
 */
package cn.com.ad4.quad.listener;

public interface AdCloseListener {
}
