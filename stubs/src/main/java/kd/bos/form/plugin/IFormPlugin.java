// Stand-in for the Kingdee Cosmic platform class kd.bos.form.plugin.IFormPlugin.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
