/*
 * Declares an empty final class with no fields or methods.
 */
package jp.co.dalvetix.makitamobiletools.flashlight;

public final class FlashlightManager$$ExternalSyntheticApiModelOutline0 {
}
