uniform vec4 resolution;
uniform float time, voxelCam, voxelLens;

void main() {
    vec2 p = (2.0 * gl_FragCoord.xy - resolution.xy) / resolution.y;
    float s = time * 0.5 + voxelCam;
    vec3 pos = vec3(4.0 * sin(s * 0.3), 7.0, s * 4.0);
    vec3 dir = normalize(vec3(p * (1.0 + voxelLens) - vec2(0.0, 0.5), 1.5));
    vec3 col = vec3(0.1);
    for (int i = 0; i < 100; i++) {
        vec3 cell = floor(pos);
        if (cell.y < 2.0 * sin(cell.x * 0.4) + 2.0 * cos(cell.z * 0.3 + time)) {
            vec3 f = abs(fract(pos) - 0.5);
            col = (0.4 + 0.3 * sin(cell + vec3(0.0, 2.0, 4.0))) * (1.2 - max(max(f.x, f.y), f.z)) * exp(-0.02 * float(i));
            break;
        }
        pos += dir * 0.3;
    }
    gl_FragColor = vec4(col, 1.0);
}
