// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.validate.ErrorLevel.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
